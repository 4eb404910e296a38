/*
 * Declares create, read, update and delete of JUserPreferences by id, with reads returning an
 * Optional, plus a boolean-returning theme update.
 */
package com.obroro.apphostauth.service;

import com.obroro.apphostauth.entity.JUserPreferences;

import java.util.Optional;

public interface IUserPreferencesService {

	JUserPreferences create(JUserPreferences c);

	Optional<JUserPreferences> readById(Long id);

	JUserPreferences update(JUserPreferences c);
	
	boolean updateTheme(Long id, boolean themeBlack);

	void delete(Long id);

}
