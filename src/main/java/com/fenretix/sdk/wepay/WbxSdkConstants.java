package com.fenretix.sdk.wepay;

import android.app.Activity;
import android.content.Context;

import com.fenretix.sdk.wepay.network.WbxDnsResolver;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.property.Lazy;
import com.fenretix.volley.oio.Dns;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * SDK-wide settings: the server environment, the global switches set through WalletPay, HTTP retry
 * values and file locations.
 */
public enum WbxSdkConstants {

    INSTANCE;

    private volatile Environment environment = Environment.PRO;

    public Environment getEnvironment() {
        return environment;
    }

    /**
     * A null environment is ignored.
     */
    public void setEnvironment(Environment environment) {
        if (environment != null) {
            this.environment = environment;
        }
    }

    public boolean isTestEnvironment() {
        return !environment.isPro();
    }

    /**
     * Server environments. Each base URL may be pointed elsewhere with the system property
     * "wbx.baseUrl.&lt;NAME&gt;" (e.g. at a server on this machine); the agreement pages sit under it.
     */
    public enum Environment {
        DEV("http://127.0.0.1:8080"),
        QA("https://qa.wbx.invalid"),
        PRO("https://api.wbx.invalid");

        private final String defaultBaseUrl;

        Environment(String defaultBaseUrl) {
            this.defaultBaseUrl = defaultBaseUrl;
        }

        /**
         * Case is ignored; null and unknown names give PRO.
         */
        public static Environment toEnum(String env) {
            try {
                return Environment.valueOf(env.toUpperCase(Locale.ROOT));
            } catch (Throwable ex) {
                PLogUtil.w(String.format("Cannot be convert '%s' to %s enum", env, Environment.class.getSimpleName()));
            }
            return PRO;
        }

        public String getBaseUrl() {
            return System.getProperty("wbx.baseUrl." + name(), defaultBaseUrl);
        }

        public String getPrivacyPolicyUrl() {
            return getBaseUrl() + "/agreement/privacyPolicy.html";
        }

        public String getDirectionsForUseUrl() {
            return getBaseUrl() + "/agreement/directionsForUse.html";
        }

        public String getFreePasswordAgreementUrl() {
            return getBaseUrl() + "/agreement/freePassword.html";
        }

        public String getServiceAgreementUrl() {
            return getBaseUrl() + "/agreement/service.html";
        }

        public String getPaymentCodeAgreementUrl() {
            return getBaseUrl() + "/agreement/paymentCode.html";
        }

        public boolean isPro() {
            return this == PRO;
        }
    }

    /**
     * Switches set by the host app through WalletPay.
     */
    public static final class GlobalConfig {

        private static volatile boolean debug;
        private static volatile String certificateDirectory;
        private static volatile boolean disableSensitivePermissions;
        private static final Set<Class<? extends Activity>> notRequiredScreenAdaptList = new HashSet<>();

        private GlobalConfig() {
        }

        public static boolean isDebug() {
            return debug;
        }

        public static void setDebug(boolean debug) {
            GlobalConfig.debug = debug;
        }

        public static String getCertificateDirectory() {
            return certificateDirectory;
        }

        public static void setCertificateDirectory(String certificateDirectory) {
            GlobalConfig.certificateDirectory = certificateDirectory;
        }

        public static boolean isDisableSensitivePermissions() {
            return disableSensitivePermissions;
        }

        public static void setDisableSensitivePermissions(boolean disableSensitivePermissions) {
            GlobalConfig.disableSensitivePermissions = disableSensitivePermissions;
        }

        public static Collection<Class<? extends Activity>> getNotRequiredScreenAdaptList() {
            return notRequiredScreenAdaptList;
        }

        /**
         * A version that replaces the SDK version in DEV and QA; none is set.
         */
        public static String getTestWbxVersion() {
            return null;
        }

        public static boolean isDisableBackKeyOnLoadingTip() {
            return false;
        }

        public static int getBackKeyLimitCountOnLoadingTip() {
            return 2;
        }
    }

    /**
     * Retry values of the HTTP requests.
     */
    public static final class Http {
        public static final Lazy<Number> INITIAL_TIMEOUT_MS = new Lazy<>(() -> 10);
        public static final Lazy<Number> MAX_NUM_RETRIES    = new Lazy<>(() -> 0);
        public static final Lazy<Number> BACKOFF_MULTIPLIER = new Lazy<>(() -> 1.0f);
        public static final Lazy<Dns> DNS = new Lazy<>(() -> WbxDnsResolver.DEFAULT);

        private Http() {
        }
    }

    public static final class FileConfig {

        private FileConfig() {
        }

        /**
         * The directory for the images the SDK saves, created on demand.
         */
        public static File getImageDataFile(Context context) {
            File dir = new File(context.getFilesDir(), "wbx_image");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
    }
}
