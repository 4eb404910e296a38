/*
 * Turns comma-separated user rows into JUser objects and saves them up to the number of free
 * licenses. readAll takes an uploaded stream and checks its header row with validateCsvPattern. It
 * then maps each data row by column name. read does the same for a file, after clearQuebraLinha
 * has rejoined quoted fields that span line breaks and hidden their inner commas. Both pass the
 * row maps to a converter that fills each user from the row and from the JCsvImportDTO settings,
 * which are the same for every row. makeImport then saves the users one by one, counting down free
 * licenses and sorting them into a success list and a fail list.
 */
package com.obroro.apphostauth.service.impl;

import com.obroro.apphostauth.dto.JCsvImportDTO;
import com.obroro.apphostauth.dto.JCsvImportResponseDTO;
import com.obroro.apphostauth.dto.JUserErrorDTO;
import com.obroro.apphostauth.entity.ERole;
import com.obroro.apphostauth.entity.JUser;
import com.obroro.apphostauth.service.JLicenseAuthService;
import com.obroro.apphostauth.service.JUserService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 a validacao do csv eh feita atraves dos headers; a ordem das colunas nao importa
 */

@Service
public class JCsvImportUser {
    private final Logger log = LoggerFactory.getLogger(JCsvImportUser.class);
    @Autowired
    private JUserService userService;
    @Autowired
    private JLicenseAuthService licService;
    /**
     * Only stored and returned through its setter and getter. Being volatile, a write from one
     * thread is seen by a later read in another.
     */
    private volatile Boolean isImporting;
    public static int SIZE = 10000;
    /**
     * Placeholder written by clearQuebraLinha in place of commas inside a quoted field, so a later
     * comma split keeps that field whole; read turns it back.
     */
    private static final String VIRGULA = "#%#%#%";
    /**
     * Shared by every generatePassword call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    // nome do header do csv obrigatorio
    List<String> standartHeaders = Arrays.asList(
            "extension", "name", "description", "tech", "secret", "languages_language", "voicemail_enable", "voicemail_vmpwd", "voicemail_email",
                    "voicemail_options");

    // nome do header do csv opcional
    List<String> optionalHeaders = Arrays.asList(
            "password",
            "voicemail",
            "id",
            "user"
    );

    /**
     * The whole stream is read into memory before parsing. The first line is the header. A header
     * missing any required column, or a data row with more fields than the header, ends the call
     * with an Exception. With a valid header and no data rows, the converters return null rather
     * than an empty list.
     */
    public List readAll(JCsvImportDTO dados, InputStream multipart) throws IOException, Exception {

        List<String> result = new ArrayList<>();

        // An InputStreamReader built without a charset decodes with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(multipart));

        String line;
        while ((line = br.readLine()) != null) {
            result.add(line);
        }

        Integer csvType = null;
        String cvsSplitBy = ",";
        List<String> listTitleOfFile = new ArrayList<>();
        List<Map<String, String>> listMap = new ArrayList<>();

        int l = 0;
        try {
            for (String linha : result) {
                // The post-increment makes the first line, and only that line, the header.
                if (l++ == 0) {
                    String title = linha;
                    // Header names are split on plain commas and are not trimmed. A column name
                    // with a leading space or different case therefore does not match a required
                    // name in validateCsvPattern.
                    String[] titles = title.split(cvsSplitBy);
                    listTitleOfFile.addAll(Arrays.asList(titles));
                    csvType = validateCsvPattern(linha);
                    if (csvType == null) {
                        log.error("Formato de CSV Inválido");
                        throw new Exception("Formato de CSV não é um formato bulk handler válido");
                    }
                } else {
                    line = linha;
                    Map<String, String> map = new HashMap<>();
                    // Curly quotes are made straight first, so the quote-aware split below treats
                    // them as field delimiters.
                    line = line.replace("“", "\"");
                    line = line.replace("”", "\"");
                    // Splits only at commas followed by an even number of quotes, that is, commas
                    // outside a quoted field: 101,"Silva, Ana",SIP gives three fields. The limit
                    // of -1 keeps trailing empty fields, so 101,, also gives three fields and not
                    // one.
                    String[] contato = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                    for (int i = 0; i < contato.length; i++) {
                        // Rows shorter than the header are accepted. Their missing columns are
                        // empty.
                        if (contato.length > listTitleOfFile.size()) {
                            System.out.println("Linha tem mais campos que o titulo");
                            System.out.println("Linha - " + l);
                            log.error("Formato de CSV Inválido - número de campos do título difere do número de campos das linhas");
                            throw new Exception("Aquivo possui linhas com mais campos que o título");
                        } else {
                            String value = contato[i];
                            // Every quote character is removed, so "Silva, Ana" is stored as
                            // Silva, Ana.
                            value = value.replaceAll("\"", "");
                            map.put(listTitleOfFile.get(i), value);
                        }
                    }
                    listTitleOfFile.forEach(title -> map.putIfAbsent(title, ""));
                    listMap.add(map);
                }
            }
        } catch (Exception e) {
            throw e;
        }
        // validateCsvPattern returns 1 when all required columns are present and 2 when the
        // optional ones are present too. Type 2 goes to convertExtendedToUser.
        if (csvType == 1) {
            return convertCsvBasicToUser(listMap, dados);
        }
        return convertExtendedToUser(listMap, dados);
    }


    public List<JUser> read(File csvFile, int pos, JCsvImportDTO dados) {
        List<JUser> list = null;

        String line = "";

        List<String> linhas = clearQuebraLinha(csvFile);
        String cvsSplitBy = ",";
        List<String> listTitleOfFile = new ArrayList<>();
        List<Map<String, String>> listMap = new ArrayList<>();
        int l = 0;

        for (String linha : linhas) {
            if (l++ == 0) {
                String title = linha;
                String[] titles = title.split(cvsSplitBy);
                listTitleOfFile.addAll(Arrays.asList(titles));
                System.out.println("\n");
            } else {
                line = linha;
                if (l == 85) {
                    System.out.println("");
                }
                //use comma as separator
                Map<String, String> map = new HashMap<>();
                // Same quote-aware split as in readAll. By now, clearQuebraLinha has already
                // removed the quotes of any line holding a single quoted field and replaced that
                // field's commas with VIRGULA.
                String[] contato = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                for (int i = 0; i < contato.length; i++) {
                    // A row longer than the header only prints messages and stores no values.
                    // After putIfAbsent it becomes a map of empty strings, giving a user with an
                    // empty name, which makeImport would put in the fail list.
                    if (contato.length > listTitleOfFile.size()) {
                        System.out.println("Linha tem mais campos que o titulo");
                        System.out.println("Linha - " + line);

                    } else {
                        String value = contato[i];
                        // Doubled quotes usually reach here already turned into @@@@. For the
                        // field "He said ""hi""", clearQuebraLinha yields He said @@@@hi@@@@
                        // without the outer quotes, and the put below restores He said "hi".
                        if (value.contains("\"\"")) {
                            value = value.replace("\"\"", "\"");
                        }
                        // the placeholders of clearQuebraLinha are turned back
                        map.put(listTitleOfFile.get(i), value.replace(VIRGULA, ",").replace("@@@@", "\""));
                    }
                }
                listTitleOfFile.forEach(title -> map.putIfAbsent(title, ""));
                listMap.add(map);
            }
        }
        list = convertCsvBasicToUser(listMap, dados);
        return list;
    }

    /**
     * Rejoins physical lines that belong to one quoted field spanning line breaks, then rewrites
     * quoted commas. A read error is thrown as an UncheckedIOException.
     */
    public List<String> clearQuebraLinha(File csvFile) {
        String line = "";
        List<String> list = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(csvFile))) {
            boolean retiraEnter = false;
            String l;
            while ((l = br.readLine()) != null) {
                // A line with an odd number of quote marks (split with -1 then gives an even
                // number of parts) opens or closes a quoted field that spans a line break, so the
                // flag flips. Lines with an even number of quotes leave the flag unchanged.
                if (l.contains("\"") && l.split("\"", -1).length % 2 == 0) {
                    retiraEnter = !retiraEnter;
                }
                if (retiraEnter) {
                    l += " ";
                }
                line += l;
                if (!retiraEnter) {
                    list.add(line);
                    line = "";
                }
            }
            // A quoted field still open at end of file is returned as one joined line.
            if (!line.isEmpty()) {
                list.add(line);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for(int i = 0; i < list.size(); i++) {
            String l = list.get(i);
            // Doubled quotes, the CSV escape for a quote inside a field, become @@@@ first so they
            // are not counted as field delimiters below. read turns them back.
            l = l.replaceAll("\"\"", "@@@@");
            System.out.println("Linha - " + (i + 1));
            if (l.contains("\"")) {
                String[] vet = l.split("\"", -1);
                // Only a line with exactly two quote marks, a single quoted field, is rewritten.
                // Its quotes are dropped and the commas between them become VIRGULA, so 1,"a, b",c
                // becomes 1,a#%#%#% b,c. Lines with more quoted fields keep their quotes for the
                // quote-aware split in read.
                if(vet.length == 3) {
                    String p1 = vet[0];
                    String p2 = vet[1];
                    String p3 = vet[2];
                    list.set(i, p1 + "" + p2.replaceAll(",", VIRGULA) + "" + p3);
                }
            }
            System.out.println("");
        }
        return list;
    }


    /**
     * Returns 1 when the header holds all ten required names, 2 when it also holds all four
     * optional ones, and null when any required name is missing. Extra columns are allowed. For
     * example, the required names plus only password and id give 1.
     */
    public Integer validateCsvPattern(String csvHeader) {
        List<String> header = new ArrayList<>(Arrays.asList(csvHeader.split(",")));
        if (header.containsAll(standartHeaders)) {
            int csvType = 1;
            if (header.containsAll(optionalHeaders)) {
                csvType = 2;
            }
            return csvType;
        }
        return null;

    }

    /**
     * Builds one JUser per row map, in row order. Name, username, extension and email come from
     * the row's name, extension and voicemail_email columns, and the secret column goes to the
     * fourth constructor argument. Agent flag, tag and roles come from dados. Returns null when
     * listMap is empty.
     */
    private List convertCsvBasicToUser(List<Map<String, String>> listMap, JCsvImportDTO dados) {
        List<JUser> userList = null;
        for (int l = 0; l < listMap.size(); l++) {
            Map<String, String> usr = listMap.get(l);
            JUser user = new JUser(usr.get(standartHeaders.get(1)),
                    usr.get(standartHeaders.get(1)).trim().toLowerCase().replace(" ", "."),
                    null, usr.get(standartHeaders.get(4)));
            // The username is derived from the name: " José Silva" is trimmed, lowercased and has
            // its spaces turned into dots, giving josé.silva. NFD then splits é into e plus a
            // combining accent, which the non-ASCII filter removes, giving jose.silva.
            user.setUsername(Normalizer.normalize(user.getUsername(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""));
            user.setExtension(usr.get(standartHeaders.get(0)));
            // A blank voicemail_email gives a null email. A non-blank one is stored untrimmed.
            user.setEmail(usr.get(standartHeaders.get(8)).trim().equals("") ? null : usr.get(standartHeaders.get(8)));
            user.setIsAgent(dados.isIsAgent());
            user.setTag((dados.getTag() == null || dados.getTag().trim().equals("")) ? null : dados.getTag().trim());
            user.setCallCenterAgentRole(dados.getCallCenterAgentRole());
            user.setCallCenterSupervisorRole(dados.getCallCenterSupervisorRole());
            user.setContactMessageRole(dados.getContactMessageRole());
            user.setFluxGeneralRole(dados.getFluxGeneralRole());
            user.setFluxLcdrRole(dados.getFluxLcdrRole());
            user.setFluxLrecRole(dados.getFluxLrecRole());
            user.setFluxManagerRole(dados.getFluxManagerRole());
            user.setGeneralRole(dados.getGeneralRole());
            user.setPhoneAnalyticsRole(dados.getPhoneAnalyticsRole());
            user.setPhoneReportRole(dados.getPhoneReportRole());
            user.setPhonebookRole(dados.getPhonebookRole());
            user.setUltraRecRole(dados.getUltraRecRole());
            user.setGuestCenterRole(dados.getGuestCenterRole());
            user.setUserManagerRole(dados.getUserManagerRole());
            // The role set is cleared and refilled from dados. ERole.valueOf throws
            // IllegalArgumentException for a name that is not an ERole constant, which ends the
            // whole conversion.
            user.getUserRole().clear();
            for (String role : dados.getUserRole()) {
                user.getUserRole().add(ERole.valueOf(role));
            }
            user.setVoiceMailRole(dados.getVoiceMailRole());
            if (userList == null) {
                userList = new ArrayList<>();
            }
            userList.add(user);
        }
        return userList;
    }

    /**
     * Maps each row from the same required columns and dados settings as convertCsvBasicToUser,
     * and also prints each built user to standard output.
     */
    private List convertExtendedToUser(List<Map<String, String>> listMap, JCsvImportDTO dados) {
        List<JUser> userList = null;
        for (int l = 0; l < listMap.size(); l++) {
            Map<String, String> usr = listMap.get(l);
            JUser user = new JUser(usr.get(standartHeaders.get(1)),
                    usr.get(standartHeaders.get(1).trim()).trim().toLowerCase().replace(" ", "."),
                    null, usr.get(standartHeaders.get(4)));
            user.setUsername(Normalizer.normalize(user.getUsername(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""));
            user.setExtension(usr.get(standartHeaders.get(0)));
            user.setEmail(usr.get(standartHeaders.get(8)).trim().equals("") ? null : usr.get(standartHeaders.get(8)));
            user.setIsAgent(dados.isIsAgent());
            user.setTag(dados.getTag() == null || dados.getTag().trim().equals("") ? null : dados.getTag().trim());
            user.setCallCenterAgentRole(dados.getCallCenterAgentRole());
            user.setCallCenterSupervisorRole(dados.getCallCenterSupervisorRole());
            user.setContactMessageRole(dados.getContactMessageRole());
            user.setFluxGeneralRole(dados.getFluxGeneralRole());
            user.setFluxLcdrRole(dados.getFluxLcdrRole());
            user.setFluxLrecRole(dados.getFluxLrecRole());
            user.setFluxManagerRole(dados.getFluxManagerRole());
            user.setGeneralRole(dados.getGeneralRole());
            user.setPhoneAnalyticsRole(dados.getPhoneAnalyticsRole());
            user.setPhoneReportRole(dados.getPhoneReportRole());
            user.setPhonebookRole(dados.getPhonebookRole());
            user.setUltraRecRole(dados.getUltraRecRole());
            user.setGuestCenterRole(dados.getGuestCenterRole());
            user.setUserManagerRole(dados.getUserManagerRole());
            user.getUserRole().clear();
            for (String role : dados.getUserRole()) {
                user.getUserRole().add(ERole.valueOf(role));
            }
            user.setVoiceMailRole(dados.getVoiceMailRole());
            if (userList == null) {
                userList = new ArrayList<>();
            }
            userList.add(user);
            System.out.println(" usuario " + user);
        }
        return userList;
    }

    /**
     * Each list in the result stays null when no user lands in it. Users go to the fail list for
     * an empty name, for lack of licenses, or when save throws and no retry succeeds.
     */
    public JCsvImportResponseDTO makeImport(List<JUser> users) {
        // Free licenses are the license quantity, or 0 when getLic returns null, minus the user
        // count less one. For example, a quantity of 50 with 11 stored users allows 40 more. The
        // value is computed once and decremented after each save in this loop.
        Long availableLicenses = (licService.getLic() != null ? licService.getLic().getQuantity().intValue() : 0L) - (userService.count() - 1L);
        List<JUser> successList = null;
        List<JUser> failList = null;
        for (JUser user : users) {
            try {
                // A user with a null or empty name goes to the fail list without using a license.
                // Other users get a random password when theirs is null or empty.
                if (user != null && user.getName() != null && !user.getName().isEmpty()) {
                    if (user.getPassword() == null || user.getPassword().isEmpty())
                        user.setPassword(generatePassword());
                    if (availableLicenses > 0) {
                        userService.save(user, true);
                        if (successList == null) {
                            successList = new ArrayList<>();
                        }
                        successList.add(user);
                        availableLicenses--;

                    } else {
                        if (failList == null) {
                            failList = new ArrayList<>();
                        }
                        log.error("Não há licenças suficientes para importar o usuário " + user.getName());
                        failList.add(user);
                    }
                } else {
                    if (failList == null) {
                        failList = new ArrayList<>();
                    }
                    failList.add(user);
                    log.error("Erro na importação do usuário: Username vazio - " + user.getName());
                }
            } catch (Exception e) {
                JUserErrorDTO userError = new JUserErrorDTO();
                userError.setMessage("Duplicate key");
                // The exception message picks the branch, checked in the order username, email,
                // phone. A null message becomes the text null through String.valueOf and falls to
                // the last branch.
                if (String.valueOf(e.getMessage()).toLowerCase().contains("username")) {
                    userError.setField("username");
                    // tenta novamente usando o ramal como username
                    if (user.getExtension() != null && !user.getUsername().equals(user.getExtension())) {
                        user.setUsername(user.getExtension());
                        user.setPassword(generatePassword());
                        try {
                            if (availableLicenses > 0) {
                                userService.save(user, true);
                                if (successList == null) {
                                    successList = new ArrayList<>();
                                }
                                successList.add(user);
                                availableLicenses--;
                            } else {
                                if (failList == null) {
                                    failList = new ArrayList<>();
                                }
                                log.error("Erro na importação do usuário: Username vazio - " + user.getName());
                                failList.add(user);
                            }
                        } catch (Exception ex) {
                            if (failList == null) {
                                failList = new ArrayList<>();
                            }
                            log.error("Erro na importação do usuário: " + ex.getMessage());
                            failList.add(user);
                        }
                    } else {
                        if (failList == null) {
                            failList = new ArrayList<>();
                        }
                        log.error("Erro na importação do usuário: o username deve ser único - " + user.getName());
                        failList.add(user);
                    }
                } else if (String.valueOf(e.getMessage()).toLowerCase().contains("email")) {
                    userError.setField("email");
                    if (failList == null) {
                        failList = new ArrayList<>();
                    }
                    log.error("Erro na importação do usuário: o email deve ser único - " + user.getName() + " " + user.getEmail());
                    failList.add(user);
                } else if (String.valueOf(e.getMessage()).toLowerCase().contains("phone")) {
                    userError.setField("phone");
                    if (failList == null) {
                        failList = new ArrayList<>();
                    }
                    log.error("Erro na importação do usuário: " + e.getMessage());
                    failList.add(user);
                } else {
                    if (failList == null) {
                        failList = new ArrayList<>();
                    }
                    log.error("Erro na importação do usuário: " + e.getMessage());
                    failList.add(user);
                }
            }
        }
        return new JCsvImportResponseDTO(successList, failList);
    }

    /**
     * 18 random bytes encode to exactly 24 URL-safe Base64 characters (18 × 4 / 3), so no padding
     * would be produced anyway.
     */
    private String generatePassword() {
        byte[] bytes = new byte[18];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public void setIsImporting(Boolean isImporting) {
        this.isImporting = isImporting;
    }

    public Boolean getIsImporting() {
        return isImporting;
    }
}
