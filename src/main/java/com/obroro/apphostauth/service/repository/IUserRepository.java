/*
 * Spring Data JPA queries over JUser: single-user lookups, agent-filtered lists, a password
 * update, and paged text searches filtered by role set and agent flag, which wrap the text in %
 * wildcards.
 */
package com.obroro.apphostauth.service.repository;

import com.obroro.apphostauth.entity.JUser;

import java.util.EnumSet;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface IUserRepository extends JpaRepository<JUser, Long>, JpaSpecificationExecutor<JUser> {
    /**
     * The derived query ORs the three parameters, so passing one value three times matches it
     * against username, email or phone.
     */
    JUser findByUsernameOrEmailOrPhone(String identity, String identity1, String identity2);

    JUser findByUsername(String userName);

    JUser findByExtension(String extensionNumber);

    JUser findByEmail(String email);

    JUser findByPhone(String phone);

    @Query("SELECT u.username from JUser u where u.isAgent = :isAgent")
    List<String> findAllUsername(@Param("isAgent") Boolean isAgent);

    @Query("SELECT u FROM JUser u where u.isAgent = :isAgent")
    List<JUser> findAllAgents(@Param("isAgent") Boolean isAgent);

    /**
     * This runs without clearing the persistence context, so a JUser already loaded there keeps
     * its old password value.
     */
    @Transactional
    @Modifying
    @Query("UPDATE JUser u set u.password=:password where u.id=:id ")
    void updatePassword(@Param("password") String password, @Param("id") Long id);

    /**
     * The role join yields one row per matching role, so a user holding several requested roles
     * can repeat. A null isAgent skips the agent filter, and the text matches as %query% on six
     * columns.
     */
    @Query("SELECT u FROM JUser u INNER JOIN u.userRole ur WHERE ur IN :roles and (:isAgent is null or u.isAgent = :isAgent) " +
            "and (u.username like %:query% or u.name like %:query% or u.email like %:query% or u.phone like %:query% " +
            "or u.extension like %:query% or u.tag like %:query%)")
    Page<JUser> findAllUsers(@Param("query") String query, @Param("roles") EnumSet roles, @Param("isAgent") Boolean isAgent, Pageable pageable) throws Exception;

    /**
     * This is the same search, but it drops join rows for ROLE_ROOT and ROLE_ADMIN; a user who
     * also holds another requested role still matches through that row.
     */
    @Query("SELECT u FROM JUser u INNER JOIN u.userRole ur WHERE (ur <> 'ROLE_ROOT' and ur <> 'ROLE_ADMIN' and ur IN :roles) " +
            "and (:isAgent is null or u.isAgent = :isAgent) " +
            "and (u.username like %:query% or u.name like %:query% or u.email like %:query% or u.phone like %:query% " +
            "or u.extension like %:query% or u.tag like %:query%)")
    Page<JUser> findAllUsersForAdvanced(@Param("query") String query, @Param("roles") EnumSet roles, @Param("isAgent") Boolean isAgent, Pageable pageable) throws Exception;

    /**
     * NOT LIKE without wildcards acts as not-equal to the username admin.
     */
    @Query("SELECT u FROM JUser u WHERE  u.username NOT LIKE 'admin'")
    Page<JUser> findAllUsersForCloudService(Pageable pageable) throws Exception;

    /**
     * The username goes to LIKE unchanged, so callers supply any % wildcards.
     */
    @Query("SELECT u FROM JUser u where u.isAgent = :isAgent and u.username like :username ")
    List<JUser> findCallCenterUsers(@Param("isAgent") Boolean isAgent, @Param("username") String username);
}
