/*
 * Spring Data JPA repository for JUserPreferences that adds specification queries and a native SQL
 * update of the theme flag.
 */
package com.obroro.apphostauth.service.repository;

import com.obroro.apphostauth.entity.JUserPreferences;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface IUserPreferencesRepository extends JpaRepository<JUserPreferences, Long>, JpaSpecificationExecutor {

    /**
     * The native SQL writes user_preferences by id, so an unknown id changes nothing and raises no
     * error; the persistence context is cleared so cached entities reload.
     */
    @Transactional
    @Modifying(clearAutomatically = true)
    @Query(value = "UPDATE user_preferences u set u.theme_black = :themeBlack WHERE u.id = :id", nativeQuery = true)
    void updateTheme(@Param("id") Long id, @Param("themeBlack") boolean themeBlack);

}
