/*
 * Exposes user management under /api/v1/users: create, read, update and delete, a batch patch of
 * tags and roles, a paged listing, license counters and a CSV import. Writes go through
 * userService.save, and each edit path (update, updateMany, delete) then makes one follow-up
 * updateCloudServiceEntity or deleteCloudServiceEntity call with the affected users or ids. The
 * paged listing picks what the caller may see from the caller's role, which comes either from the
 * security authorities or from the caller's per-module role field. CSV imports share one
 * isImporting flag on the injected importer, which is set under a lock and reset before every
 * later return.
 */
package com.obroro.apphostauth.api.v1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obroro.apphostauth.dto.JAgentUserDTO;
import com.obroro.apphostauth.dto.JBatchCallResponseDTO;
import com.obroro.apphostauth.dto.JCallCenterUserDTO;
import com.obroro.apphostauth.dto.JCsvImportDTO;
import com.obroro.apphostauth.dto.JCsvImportResponseDTO;
import com.obroro.apphostauth.dto.JLicenseDTO;
import com.obroro.apphostauth.dto.JUserBatchParametersDTO;
import com.obroro.apphostauth.dto.JUserEmailDTO;
import com.obroro.apphostauth.dto.JUserErrorDTO;
import com.obroro.apphostauth.entity.EModule;
import com.obroro.apphostauth.entity.ERole;
import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.service.JLicenseAuthService;
import com.obroro.apphostauth.service.JUserService;
import com.obroro.apphostauth.service.impl.JCsvImportUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/v1/users")
public class JUserController {

	/**
	 * Used only where errors are swallowed and turned into a status code: the paged listing, the
	 * call-center listing and the CSV import.
	 */
	private final Logger LOG = LoggerFactory.getLogger(JUserController.class);
	
	@Autowired
	private JUserService userService;
	
	@Autowired
	private JLicenseAuthService licService;

	@Autowired
	JCsvImportUser importCsv;

	/**
	 * Used only by update, which returns the saved user as a pretty-printed JSON string in the
	 * body instead of letting Spring serialize the object.
	 */
	private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

	@PostMapping
	@Secured( { "ROLE_ROOT","ROLE_ADMIN", "ROLE_ADVANCED"})
	public ResponseEntity create(@RequestBody JUser user) {
		try {
			userService.save(user, true);
			return ResponseEntity.ok(user);
		}
		catch(Exception e) {
			JUserErrorDTO userError = new JUserErrorDTO();
			userError.setMessage("Duplicate key");
			if(String.valueOf(e.getMessage()).toLowerCase().contains("username")) {
				userError.setField("username");
				return ResponseEntity.badRequest().body(userError);
			}
			else if(String.valueOf(e.getMessage()).toLowerCase().contains("email")) {
				userError.setField("email");
				return ResponseEntity.badRequest().body(userError);
			}
			else if(String.valueOf(e.getMessage()).toLowerCase().contains("phone")) {
				userError.setField("phone");
				return ResponseEntity.badRequest().body(userError);
			}
			return new ResponseEntity(HttpStatus.BAD_REQUEST);
		}
	}
	
	@GetMapping("/{id}")
    public JUser readById(@PathVariable Long id) {
        // An id with no stored user becomes a 404 rather than a null body.
        return userService.findOne(id).orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND));
    }

	@GetMapping("/readByExtension")
	public JUser readByExtension(@RequestParam(value = "extension", required = true) String extension) {
		return userService.findByExtension(extension);
	}
    
	@GetMapping("/readAllUsername")
    public List<String> readAllUsername(@RequestParam(value = "isAgent", required = false, defaultValue = "true") Boolean isAgent) {
        return userService.findAllUsername(isAgent);
    }

	@GetMapping("/readAllAgents")
    public ResponseEntity<List<JAgentUserDTO>> readAllAgents(@RequestParam(value = "isAgent", required = false, defaultValue = "true") Boolean isAgent) {
		List<JAgentUserDTO> agentUserList = new ArrayList<JAgentUserDTO>();
        // Each user is copied into a JAgentUserDTO by a new ModelMapper, so only the fields the
        // DTO declares reach the client.
        userService.findAllAgents(isAgent).forEach((user) -> {
			ModelMapper modelMapper = new ModelMapper();
			agentUserList.add(modelMapper.map(user, JAgentUserDTO.class));
		});

		return ResponseEntity.ok(agentUserList);
    }

	@GetMapping("/readAllUsers")
	public ResponseEntity<List<JUser>> readAllUsers() {
        return ResponseEntity.ok(userService.findAll());
	}

	@DeleteMapping
	@Secured( { "ROLE_ROOT","ROLE_ADMIN" })
	public ResponseEntity delete(@RequestParam Long[] ids) {
		for (Long id : ids) {
			userService.delete(id);
		}
		userService.deleteCloudServiceEntity(ids);
		return new ResponseEntity(HttpStatus.NO_CONTENT);
    }

	@PutMapping("/{id}")
	@Secured( { "ROLE_ROOT","ROLE_ADMIN", "ROLE_ADVANCED"})
	public ResponseEntity update(@PathVariable Long id, @RequestBody JUser user) {
		try {
			// The path id overrides any id in the body, so the save targets the addressed user.
			user.setId(id);
			JUser save = userService.save(user, true);
			List<JUser> listUsers = new ArrayList<JUser>();

			// The request object, not the returned save, is what goes to updateCloudServiceEntity.
			// An exception there also lands in the catch and becomes a 400.
			listUsers.add(user);
			userService.updateCloudServiceEntity(listUsers);

			return new ResponseEntity(gson.toJson(save), HttpStatus.OK);
		}
		catch(Exception e) {
			JUserErrorDTO userError = new JUserErrorDTO();
			userError.setMessage("Duplicate key");
			if(String.valueOf(e.getMessage()).toLowerCase().contains("username")) {
				userError.setField("username");
				return ResponseEntity.badRequest().body(userError);
			}
			else if(String.valueOf(e.getMessage()).toLowerCase().contains("email")) {
				userError.setField("email");
				return ResponseEntity.badRequest().body(userError);
			}
			else if(String.valueOf(e.getMessage()).toLowerCase().contains("phone")) {
				userError.setField("phone");
				return ResponseEntity.badRequest().body(userError);
			}
			return new ResponseEntity(HttpStatus.BAD_REQUEST);
		}
		
	}
	
	@PatchMapping
	@Secured( { "ROLE_ROOT","ROLE_ADMIN" })
	public ResponseEntity<JBatchCallResponseDTO> updateMany(@RequestParam Long[] ids, @Valid @RequestBody JUserBatchParametersDTO batchParameters) {
		JBatchCallResponseDTO batchResponse = new JBatchCallResponseDTO(ids.length);
		List<JUser> listUsers = new ArrayList<JUser>();
		for(Long id : ids){
			Optional<JUser> optionalUser = userService.findOne(id);
			if(optionalUser.isPresent()) {
				JUser user = optionalUser.get();
				/**
				 * Suport to merge the  new tags with existing ones
				 */
				user = this.mergeTags(user, batchParameters);
				/**
				 * Suport to replace all the user permissions
				 */
				user = this.replacePermissions(user, batchParameters);
				/**
				 * Save user batch informations
				 */
				try	{
					userService.save(user, false);
					batchResponse.setTotalSuccesses(batchResponse.getTotalSuccesses() + 1);
					listUsers.add(user);
				}catch (Exception e){
					// A failed save is only printed, so the other ids still go through.
					System.out.println(e);
				}
				
			}
		}
		// Called once with every successfully saved user, even when the list is empty. For ids
		// [1,2,3] where 2 does not exist and 3 fails to save, the result has 1 success and status
		// 200; with no successes at all, including an empty id array, the status is 400.
		userService.updateCloudServiceEntity(listUsers);
		if(batchResponse.getTotalSuccesses() == 0)
			return new ResponseEntity(HttpStatus.BAD_REQUEST);
		return ResponseEntity.ok(batchResponse);
	}
	/**
	 * With no tag in the batch, the user's tags are left alone. Otherwise both comma lists are
	 * unioned in a LinkedHashSet, which keeps first-seen order and drops repeats: current "a,b"
	 * plus new "b,c" gives "a,b,c". Parts are not trimmed, so " b" and "b" stay distinct. When the
	 * user has no tags, the new list is stored as is, repeats included.
	 */
	private JUser mergeTags(JUser user, JUserBatchParametersDTO batchParameters){
		if(batchParameters.getTag() != null){
			String[] mergedTags = {};
			String[] newTags = batchParameters.getTag().split(",");
			if(user.getTag() == null){
				mergedTags = newTags;
			}else{
				String[] currentTags = user.getTag().split(",");
				Set<String> auxList = new LinkedHashSet<String>();
				auxList.addAll(Arrays.asList(currentTags));
				auxList.addAll(Arrays.asList(newTags));
				mergedTags = auxList.toArray(new String[auxList.size()]);
			}
			user.setTag(String.join(",", mergedTags));
		}
		return user;
	}
	/**
	 * Each role present in the batch overwrites the user's role for that module, and each absent
	 * (null) role leaves it unchanged, so a patch can change one module's permission without
	 * touching the rest.
	 */
	private JUser replacePermissions(JUser user, JUserBatchParametersDTO batchParameters){
		if(batchParameters.getUserRole() != null){
			user.setUserRole(batchParameters.getUserRole());
		}
		if(batchParameters.getGeneralRole() != null){
			user.setGeneralRole(batchParameters.getGeneralRole());
		}
		if(batchParameters.getUltraRecRole() != null){
			user.setUltraRecRole(batchParameters.getUltraRecRole());
		}
		if(batchParameters.getVoiceMailRole() != null){
			user.setVoiceMailRole(batchParameters.getVoiceMailRole());
		}
		if(batchParameters.getUserManagerRole() != null){
			user.setUserManagerRole(batchParameters.getUserManagerRole());
		}
		if(batchParameters.getPhoneReportRole() != null){
			user.setPhoneReportRole(batchParameters.getPhoneReportRole());
		}
		if(batchParameters.getPhoneAnalyticsRole()!= null){
			user.setPhoneAnalyticsRole(batchParameters.getPhoneAnalyticsRole());
		}
		if(batchParameters.getGuestCenterRole() != null){
			user.setGuestCenterRole(batchParameters.getGuestCenterRole());
		}
		if(batchParameters.getPhonebookRole() != null){
			user.setPhonebookRole(batchParameters.getPhonebookRole());
		}
		if(batchParameters.getContactMessageRole() != null){
			user.setContactMessageRole(batchParameters.getContactMessageRole());
		}
		if(batchParameters.getFluxManagerRole() != null){
			user.setFluxManagerRole(batchParameters.getFluxManagerRole());
		}
		if(batchParameters.getCallCenterAgentRole() != null){
			user.setCallCenterAgentRole(batchParameters.getCallCenterAgentRole());
		}
		if(batchParameters.getCallCenterSupervisorRole() != null){
			user.setCallCenterSupervisorRole(batchParameters.getCallCenterSupervisorRole());
		}
		if(batchParameters.getFluxLRecRole() != null){
			user.setFluxLrecRole(batchParameters.getFluxLRecRole());
		}
		if(batchParameters.getFluxLcdrRole() != null){
			user.setFluxLcdrRole(batchParameters.getFluxLcdrRole());
		}
		if(batchParameters.getFluxSettingsRole() != null){
			user.setFluxSettingsRole(batchParameters.getFluxSettingsRole());
		}
		if(batchParameters.getFluxGeneralRole() != null){
			user.setFluxGeneralRole(batchParameters.getFluxGeneralRole());
		}
		if(batchParameters.getContactBoardRole() != null){
			user.setContactBoardRole(batchParameters.getContactBoardRole());
		}
		return user;
		
	}

	@GetMapping
	public ResponseEntity<Page<JUser>> getUsers(
		@RequestParam(value = "page", required = false, defaultValue = "0") Integer pageNumber,
		@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
		@RequestParam(value = "dir", required = false, defaultValue = "ASC") String dir,
		@RequestParam(value = "field", required = false, defaultValue = "name") String field,
		@RequestParam(value = "query", required = false, defaultValue = "") String query,
		@RequestParam(value = "roles", required = false, defaultValue = "") List<String> roles,
		@RequestParam(value = "isAgent", required = false) Boolean isAgent,
		@RequestParam(value = "nameModule", required = false, defaultValue = "USER_MANAGER") String nameModule
		) {
		// Each role name must match an ERole constant exactly, or valueOf throws before the try
		// block. An empty list means no role filter (null).
		EnumSet<ERole> rolesFilter = roles.isEmpty() ? null : EnumSet.copyOf(roles.stream().map(role ->  ERole.valueOf(role)).collect(Collectors.toList()));
		Authentication loggedUser = SecurityContextHolder.getContext().getAuthentication();
		// The principal is cast to Long, so the authentication must carry the user id as its
		// principal. The following get() throws if that id has no user.
		Long userId = ((Long)loggedUser.getPrincipal());
		JUser user = userService.findOne(userId).get();
		// With a role filter, the caller's role comes from the authorities; otherwise it comes
		// from the caller's role field for the named module.
		String userRole = ( rolesFilter != null && !rolesFilter.isEmpty() ) ? extractUserRole(loggedUser) : extractModuleRole(user, nameModule);
		// A pageSize of 0 asks for everything, and the total user count becomes the page size.
		if(pageSize == 0 ) pageSize = (int) userService.count();
		// dir must be exactly ASC or DESC, because Sort.Direction.valueOf is case-sensitive. The
		// sort uses the single property named by field.
		PageRequest pageRequest = PageRequest.of(pageNumber, pageSize, Sort.Direction.valueOf(dir), field);
        Page<JUser> result = null;
		try {
			// ROOT and ADMIN call findAllUsers with the last argument false, and ADVANCED calls it
			// with true. Any other role, including none found, sees a one-element page holding
			// only the caller.
			if("ROLE_ROOT".equals(userRole) || "ROLE_ADMIN".equals(userRole)) {
				result = userService.findAllUsers(query, nameModule	, rolesFilter, isAgent ,pageRequest, false);
			}
			else if("ROLE_ADVANCED".equals(userRole)) {
				result = userService.findAllUsers(query, nameModule, rolesFilter, isAgent, pageRequest, true);
			}
			else {
				result = new PageImpl(Arrays.asList(user));
			}
			return ResponseEntity.ok(result);
		}
        catch(Exception ex) {
			LOG.error("",ex);
			return new ResponseEntity(HttpStatus.BAD_REQUEST);
		}
	} 
		
	/**
	 * username defaults to an empty string. Every user found is mapped to a JCallCenterUserDTO,
	 * and any exception becomes a logged 400.
	 */
	@GetMapping("/readCallCenterUsers")
	public ResponseEntity<List<JCallCenterUserDTO>> readCallCenterUsers(
		@RequestParam(value = "isAgent", required = false, defaultValue = "true") Boolean isAgent,
		@RequestParam(value = "username", required = false, defaultValue = "") String username
		) {
			try {
				List<JCallCenterUserDTO> callCenterUserList = new ArrayList<JCallCenterUserDTO>();
				 userService.findCallCenterUsers(isAgent, username).forEach((user) -> {
					ModelMapper modelMapper = new ModelMapper();
					callCenterUserList.add(modelMapper.map(user, JCallCenterUserDTO.class));
				});
				return ResponseEntity.ok(callCenterUserList);
			}
        	catch(Exception ex) {
				LOG.error("",ex);
				return new ResponseEntity(HttpStatus.BAD_REQUEST);
			}
		}


	/**
	 * Walks ERole in declaration order and returns the first constant the caller holds as an
	 * authority. A caller with several roles therefore gets the earliest declared one, and a
	 * caller with none gets null.
	 */
	private String extractUserRole(Authentication loggedUser) {
		Collection<? extends GrantedAuthority> authorities = loggedUser.getAuthorities();
		List<String> roles = Arrays.asList(ERole.values())
				.stream().map((role) -> role.toString())
				.collect(Collectors.toList());
		String loggedUserRole = null;
		for(String role: roles) {
			if(authorities.contains(new SimpleGrantedAuthority(role))){
				loggedUserRole = role;
				break;
			}
		}
		return loggedUserRole;
	}
	
	/**
	 * nameModule must name an EModule constant exactly, or valueOf throws outside getUsers' try
	 * block. toString is called on the chosen role field, so that field must not be null.
	 */
	private String extractModuleRole(JUser user, String nameModule) {
		String userRole = null;
		EModule module = EModule.valueOf(nameModule);
		switch(module) {
			case PHONE_REPORT:
			userRole = user.getPhoneReportRole().toString();
			break;
			case CALL_CENTER_AGENT:
			userRole = user.getCallCenterAgentRole().toString();
			break;
			case CALL_CENTER_SUPERVISOR:
			userRole = user.getCallCenterSupervisorRole().toString();
			break;
			case FLUX_MANAGER:
			userRole = user.getFluxManagerRole().toString();
			break;
			case PHONE_ANALYTICS:
			userRole = user.getPhoneAnalyticsRole().toString();
			break;
			case VOICE_MAIL:
			userRole = user.getVoiceMailRole().toString();
			break;
			// These seven module names all fall through to the shared fluxGeneralRole.
			case FLUX_DASHBOARD:
			case FLUX_FIREWALL:
			case FLUX_UPDATE:
			case FLUX_ALARM:
			case FLUX_LICENSE:
			case FLUX_ANALYZER:
			case FLUX_GENERAL:
			userRole = user.getFluxGeneralRole().toString();
			break;
			case FLUX_LCDR:
			userRole = user.getFluxLcdrRole().toString();
			break;
			case FLUX_LREC:
			userRole = user.getFluxLrecRole().toString();
			break;
			case FLUX_SETTINGS:
			userRole = user.getFluxSettingsRole().toString();
			break;
			case USER_MANAGER:
			userRole = user.getUserManagerRole().toString();
			break;
			case GUEST_CENTER:
			userRole = user.getGuestCenterRole().toString();
			break;
			case PHONE_BOOK:
			userRole = user.getPhonebookRole().toString();
			break;
			case CONTACT_MESSAGE:
			userRole = user.getContactMessageRole().toString();
			break;
			case CONTACT_BOARD:
			userRole = user.getContactBoardRole().toString();
			break;
			case ULTRA_REC:
			userRole = user.getUltraRecRole().toString();
			break;
			// Any module without its own case uses the general role.
			default:
			userRole = user.getGeneralRole().toString();
			break;
		}
		return userRole;
	}
	
	@GetMapping("/licenses/info")
	@Secured( { "ROLE_ROOT","ROLE_ADMIN", "ROLE_ADVANCED"})
	public ResponseEntity<JLicenseDTO> getInfoLicenses() {
		// Any license error stops the request with a 400 before counters are computed.
		if (licService.getLicError()!= null){
			return new ResponseEntity(HttpStatus.BAD_REQUEST);
		}
		
		JLicenseDTO licenseDto = new JLicenseDTO();
		licenseDto.setTotalLicenses(licService.getLic() != null ? (long) licService.getLic().getQuantity().intValue() : 0L);
		// Used licenses are the user count minus one, and available is total minus used. For a
		// quantity of 10 and 4 users, used is 3 and available is 7. With no license, total is 0
		// and available goes negative once there are two or more users.
		licenseDto.setUsedLicenses(userService.count() - 1L);
		licenseDto.setAvailableLicenses(((licService.getLic() != null ? licService.getLic().getQuantity().intValue() : 0L) - (userService.count() - 1L)));
		return ResponseEntity.ok(licenseDto);
	}

	@GetMapping("/licenses/cloudservice")
	@Secured( { "ROLE_ROOT","ROLE_ADMIN", "ROLE_ADVANCED"})
	public ResponseEntity<Boolean> getCloudServiceLicense() {
		// A cloud-service license error gives a 400. Otherwise the answer is true only when the
		// license exists and its quantity is above zero.
		if (!(licService.getLicErrorCloudService() == null)){
			return new ResponseEntity(HttpStatus.BAD_REQUEST);
		}
		Long cloudServiceLicensesAmount = licService.getLicClooudService() != null ? (long) licService.getLicClooudService().getQuantity().intValue() : 0L;
		Boolean hasCloudServiceLicense = cloudServiceLicensesAmount > 0L;
		return ResponseEntity.ok(hasCloudServiceLicense);
	}

	@GetMapping("/readUsersAdminByModules")
    public ResponseEntity<List<JUserEmailDTO>> readUsersAdminModule(@RequestParam(value = "modules", required = true) List<String> modules) {
		List<JUser> users = userService.findUsersAdminByModules(modules);
		List<JUserEmailDTO> usersDto = new ArrayList<JUserEmailDTO>();

		// A null result from the service yields an empty list. Each user is reduced to name,
		// username and email.
		if(users != null)
			users.forEach((user) -> usersDto.add(new JUserEmailDTO(user.getName(), user.getUsername(), user.getEmail())));

        return ResponseEntity.ok(usersDto);
    }
	
	@PostMapping("/import/csv")
	@Secured( { "ROLE_ROOT","ROLE_ADMIN", "ROLE_ADVANCED"})
	public ResponseEntity<JCsvImportResponseDTO> csvImport(@RequestParam MultipartFile file, JCsvImportDTO dados) {		
		// The check and the set of isImporting happen under one lock, so two concurrent uploads
		// cannot both start; the second gets 412. Everything after the block runs outside the
		// lock.
		synchronized (importCsv) {
			if(importCsv.getIsImporting() != null && importCsv.getIsImporting()) {
				return new ResponseEntity(HttpStatus.PRECONDITION_FAILED);
			}
			importCsv.setIsImporting(true);
		}
		List<JUser> list;
		try {
			// A read or parse failure resets the flag and returns 400, as does an empty or null
			// list of users below.
			list = importCsv.readAll(dados, file.getInputStream());
		} catch (Exception e) {
			importCsv.setIsImporting(false);
			return new ResponseEntity(HttpStatus.BAD_REQUEST);
		}
		
		if(list == null || list.isEmpty()) {
			importCsv.setIsImporting(false);
			return new ResponseEntity(HttpStatus.BAD_REQUEST);
		}
		
		JCsvImportResponseDTO imported = null;
		try {
			imported = importCsv.makeImport(list);
		} catch (Exception e) {
			LOG.error("", e);
		}
		// The 500 covers both a failed import and one with no successful users, so a run that
		// imported nobody is reported as a server error.
		if(imported == null || imported.getSuccessList() == null || imported.getSuccessList().isEmpty()) {
			importCsv.setIsImporting(false);
			return new ResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR);
		}
		
		importCsv.setIsImporting(false);
		return ResponseEntity.ok(imported);
	}
	
	@GetMapping("/import/csv")
	@Secured( { "ROLE_ROOT","ROLE_ADMIN", "ROLE_ADVANCED"})
	public ResponseEntity<Boolean> csvImport() {	
		// Polls the shared flag, reporting false when it has never been set.
		return ResponseEntity.ok((importCsv.getIsImporting() == null ? false : importCsv.getIsImporting()));
	}

	
}
