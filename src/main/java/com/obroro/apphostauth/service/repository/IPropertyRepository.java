/*
 * Spring Data JPA access to JProperty rows keyed by EPropertyName, offering a read-only lookup and
 * a bulk JPQL update of the stored value.
 */
package com.obroro.apphostauth.service.repository;

import com.obroro.apphostauth.entity.EPropertyName;
import com.obroro.apphostauth.entity.JProperty;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface IPropertyRepository extends JpaRepository<JProperty, Long> {
    @Transactional(readOnly = true)
    JProperty findValueByName(EPropertyName name);

    /**
     * Returns the number of rows changed, which is 0 when no property has that name; clearing the
     * persistence context afterwards keeps later reads from seeing stale entities.
     */
    @Transactional
    @Modifying(clearAutomatically = true)
    @Query("UPDATE JProperty s SET s.value = :value WHERE s.name = :name")
    int update(@Param("name") EPropertyName name, @Param("value") String value);
}
