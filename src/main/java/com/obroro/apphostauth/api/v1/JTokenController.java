/*
 * Validates a JWT sent by another module and returns the matching user as a simple DTO. The user's
 * role set is replaced by the single role held for the requested module. The JWT service checks
 * the token secret, and an expired token gives 401. The module name defaults to GENERAL and is
 * matched case-insensitively against EModule. Each listed module maps to its own role getter,
 * while seven flux modules share the general flux role.
 */
package com.obroro.apphostauth.api.v1;

import com.obroro.apphostauth.dto.JSimpleUserDTO;
import com.obroro.apphostauth.entity.EModule;
import com.obroro.apphostauth.entity.JToken;
import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.service.JwtService;

import io.jsonwebtoken.ExpiredJwtException;

import java.util.Arrays;
import java.util.HashSet;

import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>JTokenController class.</p>
 */
@RestController
@RequestMapping("/api/v1/token/valid")
public class JTokenController {

    private Logger log = LoggerFactory.getLogger(JTokenController.class);
    @Autowired
    private JwtService jwtService;

    /**
     * <p>checkToken.</p>
     *
     * @param token a {@link com.obroro.apphostauth.entity.JToken} object.
     * @param nameModule name of the module whose role is reported for the user.
     * @return a {@link org.springframework.http.ResponseEntity} object.
     */
    @PostMapping
    public ResponseEntity<JSimpleUserDTO> checkToken(@RequestBody JToken token, @RequestParam(value = "nameModule", required = false, defaultValue = "GENERAL") String nameModule) {
        try {
            // Exceptions other than ExpiredJwtException are not caught here and propagate to
            // Spring.
            JUser user = jwtService.checkToken(token.getSecret());
            try {
                // "voice_mail" becomes VOICE_MAIL and matches; a name such as "foo" makes valueOf
                // throw, which the catch below swallows.
                EModule module = EModule.valueOf(nameModule.toUpperCase());
                switch (module) {
                    case ULTRA_REC:
                        // Each branch replaces the whole role set with a one-element set holding
                        // that module's role.
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getUltraRecRole())));
                        break;
                    case VOICE_MAIL:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getVoiceMailRole())));
                        break;
                    case USER_MANAGER:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getUserManagerRole())));
                        break;
                    case PHONE_REPORT:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getPhoneReportRole())));
                        break;
                    case PHONE_ANALYTICS:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getPhoneAnalyticsRole())));
                        break;
                    case GUEST_CENTER:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getGuestCenterRole())));
                        break;
                    case PHONE_BOOK:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getPhonebookRole())));
                        break;
                    case CONTACT_MESSAGE:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getContactMessageRole())));
                        break;
                    case FLUX_MANAGER:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getFluxManagerRole())));
                        break;
                    case CALL_CENTER_AGENT:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getCallCenterAgentRole())));
                        break;
                    case CALL_CENTER_SUPERVISOR:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getCallCenterSupervisorRole())));
                        break;
                    case FLUX_LREC:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getFluxLrecRole())));
                        break;
                    case FLUX_LCDR:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getFluxLcdrRole())));
                        break;
                    case FLUX_SETTINGS:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getFluxSettingsRole())));
                        break;
                    case FLUX_GENERAL:
                    case FLUX_ALARM:
                    case FLUX_ANALYZER:
                    case FLUX_DASHBOARD:
                    case FLUX_FIREWALL:
                    case FLUX_LICENSE:
                    case FLUX_UPDATE:
                        // FLUX_GENERAL, FLUX_ALARM, FLUX_ANALYZER, FLUX_DASHBOARD, FLUX_FIREWALL,
                        // FLUX_LICENSE and FLUX_UPDATE all fall through to the general flux role.
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getFluxGeneralRole())));
                        break;
                    case CONTACT_BOARD:
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getContactBoardRole())));
                        break;
                    default:
                        // Any module not listed above gets the user's general role.
                        user.setUserRole(new HashSet<>(Arrays.asList(user.getGeneralRole())));
                        break;
                }
            } catch (Exception e) {
                // unknown module: the user's roles are left unchanged
            }

            ModelMapper modelMapper = new ModelMapper();
            // ModelMapper copies the user's properties onto DTO fields with matching names, so
            // renaming a field on either side changes what the caller receives.
            JSimpleUserDTO simpleUser = modelMapper.map(user, JSimpleUserDTO.class);

            return ResponseEntity.ok(simpleUser);
        } catch (ExpiredJwtException ex) {
            log.error("", ex);
            // An expired token is logged and answered with 401 and no body.
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }
    }
}
