/*
 * Groups users under one tag name. userList plays no part in equality, so two tags with the same
 * name but different users are equal and a HashSet keeps only one of them.
 */
package com.obroro.apphostauth.entity;

import java.util.List;
import java.util.Objects;

/**
 * A tag and the users that carry it. Two tags are equal when their names are.
 */
public class JUserTag {

    private String name;
    private List<JUser> userList;

    public JUserTag() {
    }

    public JUserTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JUser> getUserList() {
        return userList;
    }

    public void setUserList(List<JUser> userList) {
        this.userList = userList;
    }

    @Override
    public boolean equals(Object other) {
        // Objects.equals lets two tags with null names count as equal as well.
        return other instanceof JUserTag && Objects.equals(name, ((JUserTag) other).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
