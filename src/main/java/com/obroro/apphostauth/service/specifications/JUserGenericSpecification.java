/*
 * Builds a JPA Criteria predicate over JUser from one search string. The exact text true or false
 * filters on the agent flag, and any other text is matched as a substring across six text columns.
 */
package com.obroro.apphostauth.service.specifications;

import com.obroro.apphostauth.entity.JUser;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

public class JUserGenericSpecification implements Specification<JUser> {
    private final String query;

    /**
     * Constructor.
     *
     * @param query the criteria to be used.
     */
    public JUserGenericSpecification(final String query) {
        // Only exact lowercase true or false selects the flag mode, so "True" becomes a substring
        // search.
        if (query.equals("true") || query.equals("false")) {
            this.query = query;
        } else {
            this.query = "%" + query + "%";
        }

    }

    @Override
    public Predicate toPredicate(Root<JUser> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
        if (this.query.equals("true") || this.query.equals("false")) {
            return builder.and(builder.equal(root.get("isAgent"), Boolean.valueOf(this.query)));
        } else {
            // For example, "ann" is stored as %ann% and matches a user whose name, username,
            // email, phone, extension or tag contains it.
            return builder.or(builder.like(root.get("name"), this.query), builder.like(root.get("username"), this.query),
                    builder.like(root.get("email"), this.query), builder.like(root.get("phone"), this.query),
                    builder.like(root.get("extension"), this.query), builder.like(root.get("tag"), this.query));
        }

    }
}
