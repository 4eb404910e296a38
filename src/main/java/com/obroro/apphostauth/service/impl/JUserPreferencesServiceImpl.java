/*
 * Creates, reads, updates and deletes user preferences by passing each call to
 * IUserPreferencesRepository, with no logic of its own except in updateTheme.
 */
package com.obroro.apphostauth.service.impl;

import com.obroro.apphostauth.entity.JUserPreferences;
import com.obroro.apphostauth.service.IUserPreferencesService;
import com.obroro.apphostauth.service.repository.IUserPreferencesRepository;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JUserPreferencesServiceImpl implements IUserPreferencesService {

    @Autowired
    private IUserPreferencesRepository userPreferencesRepository;

    @Override
    public JUserPreferences create(JUserPreferences userPreferences) {
        return userPreferencesRepository.save(userPreferences);
    }

    @Override
    public Optional<JUserPreferences> readById(Long id) {
        return userPreferencesRepository.findById(id);
    }

    @Override
    public JUserPreferences update(JUserPreferences userPreferences){
        // saveAndFlush writes the change to the database at once, while create uses save and
        // leaves flushing to the persistence context.
        return userPreferencesRepository.saveAndFlush(userPreferences);
    }

    @Override
    public boolean updateTheme(Long id, boolean themeBlack) {
        // Any exception from the repository update becomes a false result instead of being thrown,
        // so callers learn only success or failure.
        try {
            userPreferencesRepository.updateTheme(id, themeBlack);
            return true;
        }catch(Exception e) {
            return false;
        }
    };

    @Override
    public void delete(Long id) {
        userPreferencesRepository.deleteById(id);
    }


}
