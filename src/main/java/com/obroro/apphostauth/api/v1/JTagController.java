/*
 * Groups users by tag, so each tag appears once with every user that carries it, in the order tags
 * are first met.
 */
package com.obroro.apphostauth.api.v1;

import com.obroro.apphostauth.entity.JUserTag;
import com.obroro.apphostauth.service.JUserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>JTagController class.</p>
 */
@RestController
@RequestMapping("/api/v1/tags")
public class JTagController {

    @Autowired
    private JUserService service;

    /**
     * <p>getTags.</p>
     *
     * @return a {@link java.util.List} object.
     */
    @GetMapping
    @ResponseBody
    public List<JUserTag> getTags() {
        List<JUserTag> list = new ArrayList<>();
        // Users with a null tag are skipped; forEachOrdered keeps users in findAll order inside
        // each tag's list.
        service.findAll().stream().filter((user) -> (user.getTag() != null)).forEachOrdered((user) -> {
            for (String tag : user.getTagAsList()) {
                JUserTag userTag;
                // A linear indexOf over the result list, compared with a new JUserTag built from
                // the name alone. For example, user A with tags x and y plus user B with tag y
                // gives x:[A] and y:[A, B].
                int i = list.indexOf(new JUserTag(tag));
                
                if (i > -1) {
                    userTag = list.get(i);
                    userTag.getUserList().add(user);   
                }else{
                    userTag = new JUserTag();
                    userTag.setName(tag);
                    // The fixed-size list from Arrays.asList is copied into an ArrayList so that
                    // the add above works for later users.
                    userTag.setUserList(new ArrayList<>(Arrays.asList(user)));   
                    list.add(userTag);
                }                
            }
        });
        return list;
    }
}
