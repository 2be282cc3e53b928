package mobi.oblevex.app.utils.constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The countries that orders ship to, by display name and ISO 3166 code.
 */
public final class Properties {

    private static final Map<String, String> COUNTRIES = new LinkedHashMap<>();

    static {
        COUNTRIES.put("United States", "US");
        COUNTRIES.put("Canada", "CA");
        COUNTRIES.put("United Kingdom", "GB");
        COUNTRIES.put("Ireland", "IE");
        COUNTRIES.put("Australia", "AU");
        COUNTRIES.put("Austria", "AT");
        COUNTRIES.put("Belgium", "BE");
        COUNTRIES.put("France", "FR");
        COUNTRIES.put("Germany", "DE");
        COUNTRIES.put("Italy", "IT");
        COUNTRIES.put("Netherlands", "NL");
        COUNTRIES.put("Spain", "ES");
        COUNTRIES.put("Sweden", "SE");
    }

    private Properties() {
    }

    public static String[] supportedCountryNames() {
        return COUNTRIES.keySet().toArray(new String[0]);
    }

    /**
     * The code of a listed country; "US" for any other name.
     */
    public static String getCodeByCountry(String country) {
        String code = COUNTRIES.get(country);
        return code != null ? code : "US";
    }

    /**
     * The display name of a listed country code; empty for a country orders do not ship to.
     */
    public static String getCountryByCode(String code) {
        for (Map.Entry<String, String> entry : COUNTRIES.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(code)) return entry.getKey();
        }
        return "";
    }
}
