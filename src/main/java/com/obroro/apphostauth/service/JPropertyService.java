/*
 * Reads application settings stored in a repository under EPropertyName keys and falls back to
 * JProperty.withDefaultValue when a setting is absent or blank. It offers typed getters for the
 * common settings. Writes go through save or through upsert, which tries an update before saving.
 */
package com.obroro.apphostauth.service;

import com.obroro.apphostauth.entity.EPropertyName;
import com.obroro.apphostauth.entity.JProperty;
import com.obroro.apphostauth.service.repository.IPropertyRepository;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class JPropertyService {
    private static final Logger log = LoggerFactory.getLogger(JPropertyService.class);
    
    @Autowired
    private IPropertyRepository repository;
    
    
    public JProperty findValueByPropertie(final EPropertyName propertie) {
        log.trace("Buscando valor da propriedade: {}", propertie);
        
        final JProperty found = repository.findValueByName(propertie);
        
        // A stored row with a null or empty value counts as unset, so a cleared setting falls back
        // rather than returning "".
        if (found != null && !StringUtils.isEmpty(found.getValue())) {
            return found;
        }
        
        return JProperty.withDefaultValue(propertie);
    }
    
    public void save(final JProperty property) {
        repository.save(property);
    }
    
    /**
     * Any update count other than 1, such as 0 when no row has that name, falls back to save.
     */
    public void upsert(final JProperty settings) {
        final int updateResult = repository.update(settings.getName(), settings.getValue());
        if (updateResult != 1) {
            repository.save(settings);
        }
    }

    /**
     * Keys are lowercased constant names, e.g. SMTP_HOST becomes "smtp_host".
     */
    public Map<String, String> getAllProperties() {
        return Stream.of(EPropertyName.values()).map(this::findValueByPropertie).collect(
                Collectors.toMap(p -> p.getName().name().toLowerCase(), p -> p.getValue()));
    }
    
    public String getRecoveryEmail() {
        return findValueByPropertie(EPropertyName.PASSWORD_RECOVERY_EMAIL).getValue();
    }
    
    public String getSMTPHost() {
        return findValueByPropertie(EPropertyName.SMTP_HOST).getValue();
    }
    
    /**
     * A stored non-numeric value such as "abc" throws NumberFormatException; only empty values
     * fall back to the default.
     */
    public int getSMTPPort() {
        return Integer.parseInt(findValueByPropertie(EPropertyName.SMTP_PORT).getValue());
    }
    
    public String getSMTPUsername() {
        return findValueByPropertie(EPropertyName.SMTP_USERNAME).getValue();
    }
    
    public String getSMTPPassword() {
        return findValueByPropertie(EPropertyName.SMTP_PASSWORD).getValue();
    }
    
    /**
     * Follows the same parsing rule as the port: non-numeric stored text throws
     * NumberFormatException.
     */
    public long getLincenses() {
        return Long.valueOf(findValueByPropertie(EPropertyName.LICENSES).getValue());
    }
    
    public String getLincensesKey() {
        return findValueByPropertie(EPropertyName.LICENSES_KEY).getValue();
    }
    
    public String getIpHostAlias() {
        return findValueByPropertie(EPropertyName.IPHOST_ALIAS).getValue();
    }
}
