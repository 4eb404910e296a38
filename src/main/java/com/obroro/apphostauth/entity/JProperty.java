/*
 * A JPA entity of one name-value setting. The name is stored as the enum constant's text in a
 * unique, non-null column, so each EPropertyName has at most one row. of builds a new unsaved row,
 * and withDefaultValue seeds it from the enum's own default.
 */
package com.obroro.apphostauth.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A stored setting, one row per EPropertyName.
 */
@Entity
@Table(name = "property")
public class JProperty {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * STRING stores the constant's name, so reordering EPropertyName constants leaves stored rows
     * readable.
     */
    @Enumerated(EnumType.STRING)
    @Column(unique = true, nullable = false)
    private EPropertyName name;

    /**
     * Every setting is kept as text whatever its kind, so readers convert it themselves.
     */
    private String value;

    /**
     * No id is set, so the database assigns one through IDENTITY when the row is first saved.
     */
    public static JProperty of(EPropertyName name, String value) {
        JProperty property = new JProperty();
        property.name = name;
        property.value = value;
        return property;
    }

    public static JProperty withDefaultValue(EPropertyName name) {
        return of(name, name.getDefaultValue());
    }

    public EPropertyName getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
