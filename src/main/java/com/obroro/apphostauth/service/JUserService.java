/*
 * Manages user accounts over IUserRepository and acts as the Spring Security UserDetailsService,
 * finding a login by username, email or phone. Saving hashes passwords through JPasswordService
 * and normalizes the tag list, while the search methods build JPA Criteria predicates for paged
 * lookup and for per-module admins. Each cloud-service method first calls hasCloudService, which
 * checks the licences and stores the "cs.addr" property in fluxDomain. It then starts a background
 * thread that builds JUserCloud records and hands them to the JClouldServiceApiController
 * singleton, waiting while that controller reports a pending response.
 */
package com.obroro.apphostauth.service;

import com.obroro.apphostauth.entity.ECloudServiceSendType;
import com.obroro.apphostauth.entity.EModule;
import com.obroro.apphostauth.entity.ERole;
import com.obroro.apphostauth.entity.JCloudServiceEntity;
import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.entity.JUserCloud;
import com.obroro.apphostauth.retrofit.controller.JClouldServiceApiController;
import com.obroro.apphostauth.service.repository.IUserRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Implementação do padrão Service para o IUserRepository.
 *
 */
@Service
public class JUserService implements UserDetailsService {

    @Autowired
    private IUserRepository repository;

    @Autowired
    private JPasswordService encoder;
    
    @Autowired
    private JLicenseAuthService licService;
    
    /**
     * Address read from "cs.addr" by hasCloudService, empty until a check succeeds. Worker threads
     * read it when they run, so a check made by another call in the meantime can change the value
     * a pending thread sends.
     */
    private String fluxDomain = "";

    /**
     * With updatePassword false the password is stored exactly as given. With true, a non-empty
     * password is hashed first. The result is whatever repository.save returns.
     */
    public JUser save(JUser user, boolean updatePassword) {
        // Hashing runs before the stored-user lookup below. An empty password is then filled with
        // the stored value, which is already a hash and is not hashed again.
        if (updatePassword && !StringUtils.isEmpty(user.getPassword())) {
            user.setPassword(encoder.hashPassword(user.getPassword()));
        }
        // For an existing user the stored username always wins, so this path cannot rename a user.
        // A null or empty password takes the stored hash. Optional.get throws
        // NoSuchElementException if the id is not in the repository.
        if (updatePassword && user.getId() != null) {
            JUser userBD = this.findOne(user.getId()).get();
            user.setUsername(userBD.getUsername());
            if (StringUtils.isEmpty(user.getPassword())) {
                user.setPassword(userBD.getPassword());
            }
        }
        if (!StringUtils.isEmpty(user.getTag())) {
            // Only runs of plain spaces become commas; tabs and existing commas stay as they are.
            // Example: " a  b a " trims to "a  b a", becomes "a,b,a", then "A,B,A".
            user.setTag(user.getTag().trim().replaceAll(" +", ",").toUpperCase());
            List<String> tags = new ArrayList<>();
            // Keeps the first occurrence of each tag in its original order. If getTagAsList yields
            // A, B, A, the list becomes [A, B].
            for (String tag : user.getTagAsList()) {
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }
            }
            // List.toString gives "[A, B]". Removing the brackets and spaces leaves "A,B", the
            // comma-joined form stored in the tag field.
            user.setTag(tags.toString().replace("[", "").replace("]", "").replaceAll(" +", ""));
        }
        return repository.save(user);
    }

    public List<JUser> findAll() {
        return this.repository.findAll();
    }

    /**
     * Returns true only when no licence error is reported, the cloud-service licence quantity is
     * above zero and "cs.addr" is non-empty. On success it writes that address into fluxDomain as
     * a side effect.
     */
    private Boolean hasCloudService() {
        
        if(licService.getLicErrorCloudService() != null) {
            System.out.println("Erro ao buscar licença de Cloud Service");
            return false;
        }
        
        // A missing licence object counts as zero licences, so the check below returns false.
        Long cloudServiceLicensesAmount = (licService.getLicClooudService() != null) ? (long) licService.getLicClooudService().getQuantity().intValue() : 0L;
        Boolean hasCloudServiceLicense = cloudServiceLicensesAmount > 0L;

        if (!hasCloudServiceLicense) {
            System.out.println("Sem licença de Cloud service");
            return false;
        }
                
        String localFluxDomain = "";

        // The properties are reloaded on every call. Any exception while loading leaves
        // localFluxDomain empty, so the method reports "not configured" instead of throwing.
        try{
            JHttpsPropertyFileService propertyFileService = new JHttpsPropertyFileService();
            Properties props = propertyFileService.loadProps();
            localFluxDomain = props.getProperty("cs.addr");
        } catch (Exception ex){
                           
        }
        
        if(localFluxDomain == null || localFluxDomain.isEmpty()){
            System.out.println("Cloud Service não configurado");
            return false;
        }
        
        this.fluxDomain = localFluxDomain;
        
        return true;
    }
            
    /**
     * Returns at once; a new thread sends every user from findAllUsersForCloudService as CREATE
     * batches of up to 1000, one page per request.
     */
    public void createCloudServiceEntity() {
        
        if(!hasCloudService()){
            return;
        }
        
        new Thread(() -> { 
            
            List<JUserCloud> listUserCloud = new ArrayList<>();
            JCloudServiceEntity cloudServiceEntity = new JCloudServiceEntity();
            
            cloudServiceEntity.setDomain(this.fluxDomain);
            
            Integer page = 0;
            Integer pageSize = 1000;
            Integer totalPages = 0;
            
            try {
                
                // The page == 0 test fetches the first page before totalPages is known, and each
                // fetch refreshes totalPages. Example: 2500 users give 3 pages, so pages 0, 1 and
                // 2 are sent and the loop stops at page 3. With no users, page 0 is empty, page
                // becomes 1 and 1 < 0 ends the loop.
                while (page == 0 || page < totalPages) {
                    
                    Pageable pageable = PageRequest.of(page, pageSize);
                    
                    Page<JUser> pageUsers = this.repository.findAllUsersForCloudService(pageable);

                    totalPages = pageUsers.getTotalPages();

                    if (pageUsers.hasContent()) {

                        List<JUser> listUser = pageUsers.getContent();

                        for (JUser user : listUser) {
                            JUserCloud userCloud = new JUserCloud();
                            userCloud.setId(user.getId());
                            userCloud.setEmail(user.getEmail());
                            // Copies the stored password value, which is a hash for passwords
                            // written through save or updatePassword.
                            userCloud.setPassword(user.getPassword());
                            userCloud.setPhoneNumber(user.getPhone());
                            userCloud.setDisplayName(user.getName());
                            userCloud.setPhotoUrl(user.getImage());
                            userCloud.setExtension(user.getExtension());
                            userCloud.setTag(user.getTag());
                            userCloud.setUsername(user.getUsername());
                            listUserCloud.add(userCloud);
                        }

                        // The entity holds this same list object, which is cleared after sending
                        // and refilled for the next page.
                        cloudServiceEntity.setListUserCloud(listUserCloud);
                        // Polls every 100 ms until the controller no longer reports a pending
                        // response, so this thread sends one batch at a time.
                        while(JClouldServiceApiController.getInstance().isWaitingResponse()){
                            Thread.sleep(100);
                        }
                        
                        JClouldServiceApiController.getInstance().sendUsersToClould(cloudServiceEntity, ECloudServiceSendType.CREATE);

                        listUserCloud.clear();

                    }
                    
                    page++;
                    
                }
                
            } catch (Exception e) {
                // Any exception, including an interrupt during sleep, ends the loop; later pages
                // are not sent and only this message is printed.
                System.out.println("Erro na montagem da lista de usuários para Cloud Service");
            }
        }).start();

    }

    
    /**
     * Sends the given users as a single UPDATE batch from a new thread. Users named "admin" are
     * skipped, and nothing is sent when the list is empty or every user is filtered out.
     */
    public void updateCloudServiceEntity(List<JUser> listUser) {
        
        if(!hasCloudService()){
            return;
        }
        
        new Thread(() -> {
            
            List<JUserCloud> listUserCloud = new ArrayList<>();
            JCloudServiceEntity cloudServiceEntity = new JCloudServiceEntity();

            cloudServiceEntity.setDomain(this.fluxDomain);

            for (JUser user : listUser) {
                // A null username throws NullPointerException inside the thread, which ends it
                // before anything is sent.
                if(!user.getUsername().equals("admin")){
                    JUserCloud userCloud = new JUserCloud();
                    userCloud.setId(user.getId());
                    userCloud.setEmail(user.getEmail());
                    userCloud.setPassword(user.getPassword());
                    userCloud.setPhoneNumber(user.getPhone());
                    userCloud.setDisplayName(user.getName());
                    userCloud.setPhotoUrl(user.getImage());
                    userCloud.setExtension(user.getExtension());
                    userCloud.setTag(user.getTag());
                    userCloud.setUsername(user.getUsername());
                    listUserCloud.add(userCloud);
                }
            }

            if(!listUserCloud.isEmpty()){

                cloudServiceEntity.setListUserCloud(listUserCloud);

                // An interrupt is ignored and polling continues until the controller is free.
                while(JClouldServiceApiController.getInstance().isWaitingResponse()){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {

                    }
                }

                JClouldServiceApiController.getInstance().sendUsersToClould(cloudServiceEntity, ECloudServiceSendType.UPDATE); 

            }
        
        }).start();

    }

    /**
     * Only the ids are sent, and all other JUserCloud fields stay unset. An empty array sends
     * nothing, and a null array fails inside the thread when the loop runs.
     */
    public void deleteCloudServiceEntity(Long ids[]) {
        
        if(!hasCloudService()){
            return;
        }
        
        new Thread(() -> {
        
            List<JUserCloud> listUserCloud = new ArrayList<>();
            JCloudServiceEntity cloudServiceEntity = new JCloudServiceEntity();

            cloudServiceEntity.setDomain(this.fluxDomain);

            for (Long id : ids) {
                JUserCloud userCloud = new JUserCloud();
                userCloud.setId(id);
                listUserCloud.add(userCloud);
            }

            if(!listUserCloud.isEmpty()){
            
                cloudServiceEntity.setListUserCloud(listUserCloud);

                while(JClouldServiceApiController.getInstance().isWaitingResponse()){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        
                    }
                }

                JClouldServiceApiController.getInstance().sendUsersToClould(cloudServiceEntity, ECloudServiceSendType.DELETE);

            }
            
        }).start();
        
    }
    
    public Page<JUser> findAll(Pageable pageable) {
        return this.repository.findAll(pageable);
    }

    public Page<JUser> findAll(Specification<JUser> spec, Pageable pageable) {
        return this.repository.findAll(spec, pageable);
    }

    public List<String> findAllUsername(Boolean isAgent) {
        return this.repository.findAllUsername(isAgent);
    }

    public List<JUser> findAllAgents(Boolean isAgent) {
        return this.repository.findAllAgents(isAgent);
    }

    public Optional<JUser> findOne(Long id) {
        return this.repository.findById(id);
    }

    public void delete(Long id) {
        this.repository.deleteById(id);
    }

    public void deleteAll() {
        this.repository.deleteAll();
    }

    public JUser findByUsernameOrEmailOrPhone(String username, String email, String phone) {
        return this.repository.findByUsernameOrEmailOrPhone(username, email, phone);
    }

    public JUser findByUsername(String username) {
        return this.repository.findByUsername(username);
    }

    public JUser findByPhone(String phone) {
        return this.repository.findByPhone(phone);
    }

    public JUser findByEmail(String email) {
        return this.repository.findByEmail(email);
    }

    public JUser findByExtension(String extesion) {
        return this.repository.findByExtension(extesion);
    }

    /**
     * The single login string is matched against username, email and phone alike. Returns null
     * when no user matches or the password check fails, otherwise the stored user.
     */
    public JUser login(String login, String password) {
        JUser user = findByUsernameOrEmailOrPhone(login, login, login);
        if (user != null && !encoder.checkPassword(password, user.getPassword())) {
            return null;
        }
        return user;
    }

    public long count() {
        return this.repository.count();
    }

    /**
     * Hashes the new password and writes it by the user's id alone, so other fields of the passed
     * user are not saved.
     */
    public void updatePassword(String password, JUser user) {
        String hashedPassword = encoder.hashPassword(password);
        repository.updatePassword(hashedPassword, user.getId());
    }

    /**
     * Combines the optional filters with AND, then ANDs that with an OR of substring matches over
     * six text fields when query is non-empty. Example: isAgent true and query "ana" gives isAgent
     * = true AND (username LIKE '%ana%' OR name LIKE '%ana%' OR ...).
     */
    public Page<JUser> findAllUsers(String query, String nameModule, EnumSet roles, Boolean isAgent, Pageable pageable, Boolean advancedCriteria) throws Exception {

        return this.repository.findAll((root, cq, cb) -> {
            List<Predicate> predicates = new ArrayList<>();

            // advancedCriteria is unboxed here, so it must not be null. The inner join keeps only
            // users whose userRole is among ERole.getAvailableRolesForAdvanced.
            if (advancedCriteria) {
                predicates.add(root.join("userRole", JoinType.INNER).in(EnumSet.copyOf(Arrays.asList(ERole.getAvailableRolesForAdvanced()))));
            }

            if (isAgent != null) {
                predicates.add(cb.equal(root.get("isAgent"), isAgent));
            }

            if (roles != null && !roles.isEmpty()) {
                EModule module;
                try {
                    // A null or unknown module name falls back to GENERAL. The module's getName
                    // supplies the attribute that is checked against roles.
                    module = EModule.valueOf(nameModule.toUpperCase());
                } catch (Exception e) {
                    module = EModule.GENERAL;
                }
                predicates.add(root.get(module.getName()).in(roles));
            }

            // With no filters, cb.and over an empty array is a conjunction that matches every row.
            Predicate initialPredicate = cb.and(predicates.toArray(new Predicate[0]));

            if (query != null && !query.isEmpty()) {
                predicates = new ArrayList<>();

                // The query text is not escaped, so a % or _ inside it acts as a LIKE wildcard.
                predicates.add(cb.like(root.get("username"), "%" + query + "%"));
                predicates.add(cb.like(root.get("name"), "%" + query + "%"));
                predicates.add(cb.like(root.get("email"), "%" + query + "%"));
                predicates.add(cb.like(root.get("phone"), "%" + query + "%"));
                predicates.add(cb.like(root.get("extension"), "%" + query + "%"));
                predicates.add(cb.like(root.get("tag"), "%" + query + "%"));

                Predicate finalPredicate = cb.or(predicates.toArray(new Predicate[0]));
                return cb.and(initialPredicate, finalPredicate);
            } else {
                return initialPredicate;
            }

        }, pageable);
    }

    /**
     * A non-empty username selects findCallCenterUsers; a null or empty one returns all users with
     * the given isAgent value.
     */
    public List<JUser> findCallCenterUsers(Boolean isAgent, String username) throws Exception {
        if (username != null && !username.isEmpty()) {
            return this.repository.findCallCenterUsers(isAgent, username);
        } else {
            return this.repository.findAllAgents(isAgent);
        }
    }

    /**
     * Uses the same three-way lookup as login and passes the stored password hash to Spring
     * Security, which compares it. No authorities are granted, and an unknown login throws with
     * the input as its message.
     */
    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        JUser user = findByUsernameOrEmailOrPhone(username, username, username);
        if (user == null) {
            throw new UsernameNotFoundException(username);
        }
        return new User(user.getUsername(), user.getPassword(), new ArrayList<>());
    }

    /**
     * Returns users who hold ROLE_ADMIN in any of the named modules. Names must equal
     * EModule.toString exactly, and a null list throws at the first contains call.
     */
    public List<JUser> findUsersAdminByModules(List<String> modules) {

        boolean hasFilter = false;

        // This chain only decides whether any known module name is present, so an unknown list
        // skips the query.
        if (modules.contains(EModule.GENERAL.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.ULTRA_REC.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.VOICE_MAIL.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.USER_MANAGER.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.PHONE_REPORT.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.PHONE_ANALYTICS.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.GUEST_CENTER.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.PHONE_BOOK.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.CONTACT_MESSAGE.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.FLUX_MANAGER.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.CALL_CENTER_AGENT.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.CALL_CENTER_SUPERVISOR.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.FLUX_GENERAL.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.FLUX_LREC.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.FLUX_LCDR.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.FLUX_SETTINGS.toString())) {
            hasFilter = true;
        } else if (modules.contains(EModule.CONTACT_BOARD.toString())) {
            hasFilter = true;
        }

        if (hasFilter) {
            return this.repository.findAll(new Specification<JUser>() {
                @Override
                public Predicate toPredicate(Root<JUser> root, CriteriaQuery<?> query, CriteriaBuilder cb) {

                    // Each listed module adds one "role attribute = ROLE_ADMIN" test, and the
                    // outer cb.or joins them. Example: ["GENERAL", "VOICE_MAIL"] gives generalRole
                    // = ROLE_ADMIN OR voiceMailRole = ROLE_ADMIN.
                    ERole role = ERole.ROLE_ADMIN;

                    List<Predicate> predicates = new ArrayList<>();

                    if (modules.contains(EModule.GENERAL.toString())) {
                        // cb.or around a single predicate only wraps it, so each line adds one
                        // plain equality test.
                        predicates.add(cb.or(cb.equal(root.get("generalRole"), role)));
                    }
                    if (modules.contains(EModule.ULTRA_REC.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("ultraRecRole"), role)));
                    }
                    if (modules.contains(EModule.VOICE_MAIL.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("voiceMailRole"), role)));
                    }
                    if (modules.contains(EModule.USER_MANAGER.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("userManagerRole"), role)));
                    }
                    if (modules.contains(EModule.PHONE_REPORT.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("phoneReportRole"), role)));
                    }
                    if (modules.contains(EModule.PHONE_ANALYTICS.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("phoneAnalyticsRole"), role)));
                    }
                    if (modules.contains(EModule.GUEST_CENTER.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("guestCenterRole"), role)));
                    }
                    if (modules.contains(EModule.PHONE_BOOK.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("phonebookRole"), role)));
                    }
                    if (modules.contains(EModule.CONTACT_MESSAGE.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("contactMessageRole"), role)));
                    }
                    if (modules.contains(EModule.FLUX_MANAGER.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("fluxManagerRole"), role)));
                    }
                    if (modules.contains(EModule.CALL_CENTER_AGENT.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("callCenterAgentRole"), role)));
                    }
                    if (modules.contains(EModule.CALL_CENTER_SUPERVISOR.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("callCenterSupervisorRole"), role)));
                    }
                    if (modules.contains(EModule.FLUX_GENERAL.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("fluxGeneralRole"), role)));
                    }
                    if (modules.contains(EModule.FLUX_LREC.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("fluxLrecRole"), role)));
                    }
                    if (modules.contains(EModule.FLUX_LCDR.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("fluxLcdrRole"), role)));
                    }
                    if (modules.contains(EModule.FLUX_SETTINGS.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("fluxSettingsRole"), role)));
                    }
                    if (modules.contains(EModule.CONTACT_BOARD.toString())) {
                        predicates.add(cb.or(cb.equal(root.get("contactBoardRole"), role)));
                    }

                    return cb.or(predicates.toArray(new Predicate[0]));

                }
            });
        } else {
            // Reached when no name in the list matches a known module.
            return new ArrayList<>();
        }
    }

}
