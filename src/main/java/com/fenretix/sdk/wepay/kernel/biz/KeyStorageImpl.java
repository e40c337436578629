/*
 * Manages a wallet SDK's private key file, merchant certificates and device details behind the
 * KeyStorage interface, as one shared instance that getInstance hands out only after a caller
 * package check. The current wallet lives in walletDelegate, whose callback passes the old and new
 * wallet to onWalletChanged. The key file path comes from hashing the merchant id, the wallet id
 * and ANDROID_ID. The key is loaded lazily into pfxCache, padded with random noise whose length
 * getKey reports through the shared xorShift. Merchant certificates come from an in-memory cache,
 * then preferences, a download and the app assets, in that order. getRootInfo scans for configured
 * paths, packages and memory-map keywords and returns any hits encrypted.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.fenretix.crypto.EhkJNI;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.sdk.tracker.NetworkBehaviorTrackService;
import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletData;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;
import com.fenretix.sdk.wepay.kernel.storage.WbxStorage;
import com.fenretix.sdk.wepay.kernel.storage.WbxStorageType;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.utils.FileUtils;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Getter;
import com.fenretix.utils.property.Lazy;
import com.fenretix.utils.result.Either;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 该对象禁止外部访问
 * 安全性由当前对象自行管理
 * 对外仅暴露接口
 */
class KeyStorageImpl implements KeyStorage {

    /**
     * Hands out the single shared instance, but only after WbxContext.checkPackageSecurity
     * approves the caller. When its first element is false, a RuntimeException is thrown that
     * carries the second element as call stack text. The instance comes from the Helper holder, so
     * it is built on first access. That build reads WbxContext's application context in field
     * initializers, so the context must already be available.
     */
    public static KeyStorage getInstance() {
        Pair<Boolean, String> checkPair = WbxContext.checkPackageSecurity();
        if (!checkPair.first) {
            throw new RuntimeException(String.format("KeyStorageImpl#getInstance" +
                    "' must be invoke in 'com.fenretix.sdk' package.\n" +
                    "invoke stack:\n" +
                    "'%s'", checkPair.second));
        }
        return Helper.instance;
    }

    /**
     * Supplies the file paths that getRootInfo probes. The "rp" entry of the "wbx_rds_config"
     * preferences is expected as two colon-separated parts handed to EhkJNI.aes256Decrypt.
     * StringX.or then picks between the decrypted text and the built-in semicolon-separated
     * default list. The method is synchronized, so concurrent callers read the preferences one at
     * a time.
     */
    public static final Getter<String[]> rootPathsGetter = new Getter<String[]>() {

        public String backUpRootPaths;

        @Override
        public synchronized String[] get() {
            SharedPreferences sharedPreferences = WbxInstaller.getApplicationContext().getSharedPreferences("wbx_rds_config", 0);

            String configValues = sharedPreferences.getString("rp", ":");

            if (!configValues.equals(backUpRootPaths) && !configValues.equals(":")) {
                backUpRootPaths = configValues;
            }

            // The default ":" splits to an empty array, because Java drops trailing empty strings.
            // Decryption therefore runs only for a stored value shaped like "a:b", with exactly
            // two parts.
            String[] configSegments = configValues.split(":");
            String decryptedInfo = configSegments.length == 2 ? EhkJNI.aes256Decrypt(configSegments[0], configSegments[1]) : null;
            String oPaths = StringX.or(decryptedInfo, "/system/app/Superuser.apk;/sbin/su;/system/bin/su;/system/xbin/su;/data/local/xbin/su;/data/local/bin/su;/system/sd/xbin/su;/system/bin/failsafe/su;/data/local/su;/su/bin/su");

            // Splitting happens only when a semicolon appears after the first character: "a;b"
            // yields two entries. A single entry with no semicolon, or text starting with ';',
            // yields an empty array and so turns the path check off.
            String[] retPaths = oPaths.indexOf(';') > 0 ? oPaths.split(";") : new String[0];

            return retPaths;
        }
    };

    /**
     * Same scheme as rootPathsGetter, reading the "df" entry; the result is the package names
     * getRootInfo looks up in the package manager.
     */
    public static final Getter<String[]> frameworkPackagesGetter = new Getter<String[]>() {

        public String backUpFrameworks;

        @Override
        public synchronized String[] get() {
            SharedPreferences sharedPreferences = WbxInstaller.getApplicationContext().getSharedPreferences("wbx_rds_config", 0);

            String configValues = sharedPreferences.getString("df", ":");

            if (!configValues.equals(backUpFrameworks) && !configValues.equals(":")) {
                backUpFrameworks = configValues;
            }

            String[] configSegments = configValues.split(":");
            String decryptedInfo = configSegments.length == 2 ? EhkJNI.aes256Decrypt(configSegments[0], configSegments[1]) : null;
            String oFrameworks = StringX.or(decryptedInfo, "com.saurik.substrate;de.robv.android.xposed.installer;de.robv.android.xposed");

            // As with the paths, text without a semicolon past index 0 gives no package names at
            // all.
            String[] retFrameworks = oFrameworks.indexOf(';') > 0 ? oFrameworks.split(";") : new String[0];

            return retFrameworks;
        }
    };

    /**
     * Same scheme again for the "sk" entry; getRootInfo searches for each keyword as a substring
     * of every line of /proc/self/maps.
     */
    public static final Getter<String[]> hookKeywordsGetter = new Getter<String[]>() {

        public String backUpHookKeywords;

        @Override
        public synchronized String[] get() {
            SharedPreferences sharedPreferences = WbxInstaller.getApplicationContext().getSharedPreferences("wbx_rds_config", 0);

            String configValues = sharedPreferences.getString("sk", ":");

            if (!configValues.equals(backUpHookKeywords) && !configValues.equals(":")) {
                backUpHookKeywords = configValues;
            }

            String[] configSegments = configValues.split(":");
            String decryptedInfo = configSegments.length == 2 ? EhkJNI.aes256Decrypt(configSegments[0], configSegments[1]) : null;
            String oKeyword = StringX.or(decryptedInfo, "XposedBridge.jar;de.robv.android.xposed;frida-agent;libfrida-gadget.so;Superuser.apk;busybox;bin/su;xbin/su;daemon_su;magisk;chainfire;substrate;com.saurik.substrate;io.va.exposed;com.zte.heartyservice.SCCM;libroot.so;libhook.so;libhack.so;rootchecker;titaniumbackup;stericson.busybox");

            String[] retHookKeywords = oKeyword.indexOf(';') > 0 ? oKeyword.split(";") : new String[0];

            return retHookKeywords;
        }
    };

    /**
     * Shared source for generateLen16Str; padWithNoise uses ThreadLocalRandom instead.
     */
    private static final SecureRandom secureRandom = new SecureRandom();

    /**
     * Decoded merchant certificate bytes keyed by merchant id, static so every instance sees the
     * same entries. checkX509, handleDownloadedCert and loadMerchantCert fill it, and
     * clearX509Cache clears it per merchant.
     */
    public static final Map<String, byte[]> certCache = new HashMap<>();
    /**
     * One-shot guard for ensureKeyFile. It is set when a failed file creation triggers a storage
     * clear and retry, and reset after any successful creation, so each run of failures gets
     * exactly one retry.
     */
    public static final AtomicBoolean retriedStorage = new AtomicBoolean(false);

    /**
     * Holds the noise length appended by the last padWithNoise call, or restored for a wallet whose
     * padded key is cached, and getKey returns it. It is 0 before any padding.
     */
    public final Delegates<Integer> xorShift = new Delegates<>(0);
    /**
     * Character pool for random strings, read once from an app asset with its lines joined without
     * separators. If the asset can't be opened or read, whatever was read before the IOException
     * is kept, possibly nothing. With an empty pool, generateLen16Str and padWithNoise would
     * throw, because both random bounds need a positive length.
     */
    public final Lazy<char[]> alphabet = new Lazy<>(() -> {
        StringBuilder retAlphabet = new StringBuilder();
        InputStream inS = null;
        try {
            inS = WbxInstaller.getApplicationContext().getAssets().open("webox_sdk_obfuscate.wbx");
            BufferedReader bis = new BufferedReader(new InputStreamReader(inS));
            String line;
            while ((line = bis.readLine()) != null) {
                retAlphabet.append(line);
            }
            bis.close();
            inS.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return retAlphabet.toString().toCharArray();
    });
    /**
     * Holder class whose static field is initialized when Helper is first touched. The JVM runs
     * class initialization once under a lock, so getInstance never builds two instances.
     */
    public static final class Helper {
        public static final KeyStorage instance = new KeyStorageImpl();
    }

    /**
     * Backing store for enableCert, under the single "STATUS" key.
     */
    public final SharedPreferences enableCertPrefs = getAppContext().getSharedPreferences("ENABLE_CERT", 0);

    /**
     * Built from loadEnableStatus, a check that returns true for every old/new pair, and a
     * callback that hands the new value to saveEnableStatus, which writes it to enableCertPrefs.
     */
    public final Delegates<Boolean> enableCertDelegate = new Delegates<Boolean>(
            this::loadEnableStatus,
            (oldValue, newValue) -> true,
            (oldValue, newValue) -> {
                this.saveEnableStatus(oldValue, newValue);
            });

    /**
     * The device's ANDROID_ID, read on first use and then reused. It is both the value of
     * getDeviceNumber and the input hashed into every key file name, so a change of that id
     * changes where the key file is looked for.
     */
    public final Lazy<String> androidIdLazy = new Lazy<>(() ->
            Settings.Secure.getString(WbxContext.getInstance().getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID)
    );
    /**
     * Private key bytes per wallet, stored already padded by padWithNoise, so every value is
     * longer than the file it came from.
     */
    public final Map<WalletData, byte[]> pfxCache = new HashMap<>();
    /**
     * Noise length that went with each wallet's cached key. Both puts into pfxCache in this class
     * are followed by a put here, which lets onWalletChanged restore xorShift when switching back
     * to a wallet whose key is cached.
     */
    private final Map<WalletData, Integer> noiseLengthCache = new HashMap<>();

    /**
     * Base64 certificate text per merchant id: the persistent layer checkX509 consults after
     * certCache.
     */
    public final SharedPreferences certPrefs = getAppContext().getSharedPreferences("WBX_MERCHANT_CERT_CACHE", 0);

    /**
     * Current request id, empty until getRequestId or setRequestId sets it; clearCache resets it.
     */
    public String requestId = StringX.empty();

    /**
     * Current wallet, starting at the WalletData.NULLABLE sentinel. Its callback passes the old
     * and new value to onWalletChanged, which is what loads a wallet's key lazily.
     */
    public final Delegates<WalletData> walletDelegate = new Delegates<>(WalletData.NULLABLE, (walletO, walletN) -> {
        this.onWalletChanged(walletO, walletN);
    });

    /**
     * Last id that getRequestId generated, compared against requestId to decide whether to
     * generate again.
     */
    public String lastRequestId = StringX.empty();

    /**
     * True until a lookup finds no file in the old layout. From then on, for this instance's
     * lifetime, getInternalKeyFile and getCompatKeyFile skip getOldKeyFile and use the hashed
     * merchant/wallet layout. Because the flag is shared, the first miss for any wallet turns the
     * old layout off for all wallets.
     */
    public boolean useCompatPath = true;

    @Override
    public Either<Failure, File> checkPfx() {
        File file = this.getCompatKeyFile(walletDelegate.get());
        boolean result = file != null && file.exists() && this.getPfxBytes() != null;
        Either<Failure, File> eRet = result ? new Either.Right<>(file)
                : new Either.Left<>(new Failure.FetchPrivateKeyError());

        return eRet;
    }

    @Override
    public void checkX509(WalletData wallet, Blocker success, Blocker fail) {
        String merchantId = wallet.getMerchantId();
        byte[] certBytes = certCache.get(merchantId);
        if (certBytes != null && certBytes.length > 0) {
            DebugLogUtils.d("WBX-CERT",
                    String.format("Success. Get the merchant-cert[%s] from the runtime cache", merchantId),
                    null);
            ObjectX.safeRun(success, Blocker::block);
            return;
        }

        String b64Cert = certPrefs.getString(merchantId, null);
        if (!TextUtils.isEmpty(b64Cert)) {
            // Starting from an empty array means a stored value that fails to decode falls through
            // to the download, just as a missing one does.
            byte[] b64Decode = new byte[0];
            try {
                b64Decode = Base64.decode(b64Cert, Base64.DEFAULT);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (b64Decode != null && b64Decode.length > 0) {
                DebugLogUtils.d("WBX-CERT",
                        String.format("Success. Get the merchant-cert[%s] from the local storage", merchantId),
                        null);
                certCache.put(merchantId, b64Decode);
                ObjectX.safeRun(success, Blocker::block);
                return;
            }
        }

        // The fallback takes a consumer for an error message, and saveCertFromAssets calls it only
        // when the assets copy fails too. The tracking points below are therefore sent only when
        // every source failed.
        Consumer<Consumer<String>> assetsFallback = (errMsgConsumer) -> {
            saveCertFromAssets(merchantId, success, fail, errMsgConsumer);
        };

        WePayApi wePayApi = new WePayApi(this.getClass());
        wePayApi.downloadPlatformCer(merchantId,
                (b64) -> {
                    this.handleDownloadedCert(merchantId, assetsFallback, success, b64);
                },
                (error) -> {
                    DebugLogUtils.w("WBX-CERT",
                            String.format("Failed. Download the merchant-cert[%s] from the remote server", merchantId),
                            error);
                    // -1 stands for an error with no network response at all, such as a connection
                    // failure.
                    int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                    String errMsg = !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : error.getLocalizedMessage();
                    assetsFallback.accept((errMsg2) -> {
                        UserBehaviorTrackService.point("WBX-CERT",
                                "从服务器下载商户证书失败",
                                MapX.toMap(
                                        new Pair<>("merchantId", merchantId)
                                ),
                                null,
                                MapX.toMap(
                                        new Pair<>("statusCode", statusCode),
                                        new Pair<>("errMsg", errMsg),
                                        new Pair<>("errMsg2", errMsg2)
                                )
                        );
                    });
                }
        );
    }

    @Override
    public void clearCache() {
        requestId = StringX.empty();
        pfxCache.remove(walletDelegate.get());
        walletDelegate.set(WalletData.NULLABLE);
    }

    @Override
    public void clearX509Cache() {
        String merchantId = walletDelegate.get().getMerchantId();
        UserBehaviorTrackService.point("CLEAR-X509-CACHE", "清除商户证书",
                MapX.toMap(
                        new Pair<>("merchantId", merchantId)
                )
        );
        certCache.remove(merchantId);
        certPrefs.edit().remove(merchantId).apply();
    }

    @Override
    public Map<String, Object> deleteCer(@NonNull WalletData wallet) {
        // Compared by identity, so the cached key is dropped only when this same object is the
        // current wallet. An equal but distinct WalletData leaves the cache as it is, while the
        // file is still deleted.
        if (walletDelegate.get() == wallet) {
            pfxCache.remove(walletDelegate.get());
        }

        File file = this.getCompatKeyFile(wallet);
        boolean deleteResult = file != null && file.delete();
        // Reports whether deletion succeeded, the key folder path (empty when no path could be
        // built), and whether the file still exists afterwards. For the NULLABLE wallet this gives
        // false, "" and false.
        return MapX.toMap(
                new Pair<>("delResult", deleteResult),
                new Pair<>("cerFile", (file != null ? file.getParent() : "")),
                new Pair<>("existCer", (file != null && file.exists()))
        );
    }

    @Override
    public boolean enableCert() {
        // True until setEnableCert stores otherwise, since loadEnableStatus defaults the STATUS
        // key to true.
        return enableCertDelegate.get();
    }

    @Override
    public Either<Failure, byte[]> fetchPfx() {
        File file = this.getCompatKeyFile(walletDelegate.get());
        if (file == null || !file.exists()) {
            return new Either.Left<>(new Failure.SavePrivateKeyPathError());
        }

        InputStream inS = null;
        byte[] bytes = null;

        if (file != null && file.exists()) {
            try {
                // The buffer is sized from the file length cast to int and filled by a single read
                // call.
                byte[] buffer = new byte[(int) file.length()];
                inS = new FileInputStream(file);
                inS.read(buffer);
                bytes = padWithNoise(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(inS);
            }
        }

        Either<Failure, byte[]> eItem = bytes != null ? new Either.Right<>(bytes)
                : new Either.Left<>(new Failure.FetchPrivateKeyError());

        return eItem;
    }

    @Override
    public String generateLen16Str() {
        char[] letters = alphabet.get();
        int letterCount = 16;
        char[] letterArray = new char[letterCount];
        for (int i = 0; i < letterCount; i++) {
            letterArray[i] = letters[secureRandom.nextInt(letters.length)];
        }

        return new String(letterArray);
    }

    @Override
    public String getDeviceName() {
        ContentResolver contentResolver = WbxContext.getInstance().getApplicationContext().getContentResolver();
        String bluetoothName = Settings.System.getString(contentResolver,
                "bluetooth_name");
        if (TextUtils.isEmpty(bluetoothName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PermissionSettings permissionSettings = PermissionSettings.INSTANCE;
                Context appContext = WbxContext.getInstance().getApplicationContext();
                if (permissionSettings.checkPermission(
                        appContext,
                        Manifest.permission.BLUETOOTH_CONNECT) &&
                        !permissionSettings.shouldShowRequestPermissionRationale(
                                appContext,
                                Collections.singletonList(Manifest.permission.BLUETOOTH_CONNECT)
                        )) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null) {
                        bluetoothName = bluetoothAdapter.getName();
                    }
                }
            } else {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    bluetoothName = bluetoothAdapter.getName();
                }
            }
        }

        if (TextUtils.isEmpty(bluetoothName)) {
            bluetoothName = Build.MODEL;
        }

        if (TextUtils.isEmpty(bluetoothName)) {
            return "UNKNOWN";
        }

        // isEmpty ends true only when every character is a space. "  " gives "UNKNOWN", while " A"
        // stops at 'A' with isEmpty false and returns " A" unchanged.
        char[] nameLen = bluetoothName.toCharArray();
        boolean isEmpty = false;
        for (char bn : nameLen) {
            isEmpty = ' ' == bn;
            if (!isEmpty) {
                break;
            }
        }

        return isEmpty ? "UNKNOWN" : bluetoothName;
    }

    @Override
    public String getDeviceNumber() {
        return this.androidIdLazy.get();
    }

    @Override
    public int getKey() {
        return xorShift.get();
    }

    @Override
    public String getOSVersion() {
        return "android-" + Build.VERSION.SDK_INT;
    }

    @Override
    public byte[] getPfxBytes() {
        return pfxCache.get(walletDelegate.get());
    }

    @Override
    public String getRequestId() {
        // An empty id is replaced by a fresh one. Otherwise a fresh id is made when requestId
        // still equals the last generated one, so plain repeated calls each return a new id. After
        // setRequestId with a different non-empty value, that value is returned unchanged until it
        // is cleared or replaced.
        if (TextUtils.isEmpty(requestId)) {
            lastRequestId = requestId = KeyStorage.getRandomRequestId();
        }
        // 如果请求reqId没有变化，就更新reqId
        else if (lastRequestId.equals(requestId)) {
            lastRequestId = requestId = KeyStorage.getRandomRequestId();
        }
        return requestId;
    }

    @Override
    public Pair<Boolean, String> getRootInfo() {
        List<String> oList = new ArrayList<>();
        String[] oPaths = rootPathsGetter.get();
        DebugLogUtils.e("WBX-KEY-STORAGE", String.format(Locale.CHINA, "oPaths: %s, len: %d", Arrays.asList(oPaths), oPaths.length), null);
        if (oPaths.length > 0) {
            int pathLen = oPaths.length;
            String[] rootPaths = new String[pathLen];
            System.arraycopy(oPaths, 0, rootPaths, 0, oPaths.length);
            for (int i = 0; i < pathLen; i++) {
                String path = rootPaths[i];
                if (new File(path).exists()) {
                    Process process = null;
                    InputStreamReader str = null;
                    BufferedReader buf = null;
                    boolean isRoot = false;
                    try {
                        // The first output line of ls -l starts with the permission string, so
                        // index 3 is the owner execute position. "-rwsr-xr-x" has 's' there and
                        // "-rwxr-xr-x" has 'x', and either counts as a hit; "-rw-r--r--" does not.
                        process = Runtime.getRuntime().exec("ls -l " + path);
                        str = new InputStreamReader(process.getInputStream());
                        buf = new BufferedReader(str);
                        String backString = buf.readLine();
                        if (!TextUtils.isEmpty(backString) && backString.length() >= 4) {
                            char flag = backString.toCharArray()[3];
                            isRoot = 's' == flag || 'x' == flag;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        ObjectX.autoClose(buf, str, process);
                    }

                    if (isRoot) {
                        oList.add(path);
                    }
                }
            }
        }

        try {
            String[] oFrameworks = frameworkPackagesGetter.get();

            DebugLogUtils.e("WBX-KEY-STORAGE", String.format(Locale.CHINA, "oFrameworks: %s, len: %d", Arrays.asList(oFrameworks), oFrameworks.length), null);

            if (oFrameworks.length > 0) {
                int fPackageLen = oFrameworks.length;
                String[] frameworkPackages = new String[fPackageLen];
                System.arraycopy(oFrameworks, 0, frameworkPackages, 0, oFrameworks.length);
                PackageManager pmManager = WbxInstaller.getApplicationContext().getPackageManager();
                for (int i = 0; i < fPackageLen; i++) {
                    String packageName = frameworkPackages[i];
                    try {
                        // getPackageInfo throws when the package is not installed, so reaching the
                        // next line means it is present. The name added comes from the returned
                        // PackageInfo.
                        PackageInfo packageInfo = pmManager.getPackageInfo(packageName, 0);
                        oList.add(packageInfo.packageName);
                    } catch (Exception e) {
                        // Exception when there is no corresponding package name
                    }
                }
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }

        String line = null;
        String oKeyword[] = {};
        String hookKeywords[] = {};
        BufferedReader reader = null;
        try {
            oKeyword = hookKeywordsGetter.get();

            DebugLogUtils.e("WBX-KEY-STORAGE", String.format(Locale.CHINA, "oKeyword: %s, len: %d", Arrays.asList(oKeyword), oKeyword.length), null);

            if (oKeyword.length > 0) {
                int kwLength = oKeyword.length;
                hookKeywords = new String[kwLength];
                System.arraycopy(oKeyword, 0, hookKeywords, 0, oKeyword.length);
                // Every mapping line is tested against every keyword, so one keyword can be added
                // many times, once per matching line.
                reader = new BufferedReader(new FileReader("/proc/self/maps"));
                while ((line = reader.readLine()) != null) {
                    for (int i = 0; i < kwLength; i++) {
                        String keyword = hookKeywords[i];
                        // contains("") is true for every line, so the empty and single-space
                        // checks keep such entries out of the result.
                        if (line.contains(keyword) && !TextUtils.isEmpty(keyword) && !" ".equalsIgnoreCase(keyword)) {
                            oList.add(keyword);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(reader);
        }

        if (oList.isEmpty()) {
            return new Pair<>(Boolean.FALSE, "");
        }

        String info = String.join(";", oList);
        DebugLogUtils.e("WBX-KEY-STORAGE", String.format(Locale.CHINA, "list: %s", oList), null);
        DebugLogUtils.e("WBX-KEY-STORAGE", String.format(Locale.CHINA, "rootLen: %d, ROOT-INFO: %s", oList.size(), info), null);
        // A new key is made per call, so two calls with the same hits give different strings.
        String key = EhkJNI.aes256GenerateKey();
        String encrypted = EhkJNI.aes256Encrypt(key, info);
        info = key + ":" + encrypted;

        return new Pair<>(Boolean.TRUE, info);
    }

    @Override
    public String getVersion() {
        String version = ServiceManager.getBizApi().getSdkVersion();
        Context appContext = WbxContext.getInstance().getApplicationContext();
        String versionSuffix = "";
        try {
            ApplicationInfo packageInfo = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            String actionJsIntegrationVersion = packageInfo.metaData
                    .getString("com.welmebex.sdk.integrations.VERSION_NAME", StringX.empty());
            if (!TextUtils.isEmpty(actionJsIntegrationVersion)) {
                versionSuffix = "/a-i-c-" + actionJsIntegrationVersion;
            }
        } catch (Exception e) {
            PLogUtil.w(e.getMessage());
        }

        String debugVersion = WbxSdkConstants.GlobalConfig.getTestWbxVersion();
        if (!TextUtils.isEmpty(debugVersion) && (WbxSdkConstants.INSTANCE.getEnvironment() == WbxSdkConstants.Environment.DEV || WbxSdkConstants.INSTANCE.getEnvironment() == WbxSdkConstants.Environment.QA)) {
            version = debugVersion;
        }

        return String.format(Locale.CHINA, "a-p-%s-%s%s", "c", version, versionSuffix);
    }

    @Override
    public WalletData getWallet() {
        return walletDelegate.get();
    }

    @Override
    public byte[] getX509() {
        return loadMerchantCert(this.getWallet().getMerchantId());
    }

    @Override
    public Either<Failure, Void> savePfx(String b64Pfx) {
        synchronized (KeyStorageImpl.class) {
            try {
                File file = this.ensureKeyFile(walletDelegate.get());
                if (file != null && file.exists()) {
                    // Base64.decode throws IllegalArgumentException on malformed text, which lands
                    // in the catch and returns CreatePrivateKeyFileError.
                    byte[] b64Decode = Base64.decode(b64Pfx, Base64.DEFAULT);
                    File savedFile = FileUtils.saveFile(file.getPath(), b64Decode);
                    if (savedFile == null || !savedFile.exists()) {
                        return new Either.Left<>(new Failure.SavePrivateKeyPathError());
                    }

                    pfxCache.put(walletDelegate.get(),
                            padWithNoise(b64Decode));
                    // Must follow padWithNoise, which has just set xorShift, so the recorded
                    // length matches the cached bytes.
                    noiseLengthCache.put(walletDelegate.get(), xorShift.get());
                    // When the compat path is already inside internal storage, no second copy is
                    // written.
                    if (!WbxStorage.getInstance().isInternalStorageParentFile(file)) {
                        File internalFile = this.getInternalKeyFile(walletDelegate.get());
                        if (internalFile != null) {
                            FileUtils.saveFile(internalFile.getPath(), b64Decode);
                        }
                    }
                    return new Either.Right<>(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return new Either.Left<>(new Failure.CreatePrivateKeyFileError());
        }
    }

    @Override
    public void setEnableCert(boolean enable) {
        enableCertDelegate.set(enable);
    }

    @Override
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public void setWallet(WalletData wallet) {
        walletDelegate.set(wallet);
    }

    /**
     * Used by the field initializers above, so WbxContext must hold an application context before
     * the instance is first built.
     */
    public final Context getAppContext() {
        return WbxContext.getInstance().getApplicationContext();
    }

    /**
     * 获取内部存储盘的私钥文件
     * 兼容旧版本
     */
    public final File getInternalKeyFile(@NonNull WalletData wallet) {
        // NULLABLE is a sentinel compared by identity; no path exists for it.
        if (wallet == WalletData.NULLABLE) {
            return null;
        }

        // A key file in the old layout wins when present; even here, the old file is looked up
        // under compat storage.
        if (useCompatPath) {
            File oFile = getOldKeyFile(wallet);
            if (oFile != null) {
                return oFile;
            }
            useCompatPath = false;
        }

        // The layout is <internal
        // documents>/.keyStore/hmac(merchantId)/hmac(walletId)/hmac(ANDROID_ID). The folders are
        // created, the file is not.
        String keyStorePath = ".keyStore/";
        String merchantFolderName = EhkJNI.hmac(wallet.getMerchantId());
        String walletFolderName = EhkJNI.hmac(wallet.getWalletId());
        keyStorePath += merchantFolderName + "/" + walletFolderName;
        File keyStoreFolder = new File(WbxStorage.getInstance().getInternalStorageParentFile(
                WbxStorageType.DIRECTORY_DOCUMENTS), keyStorePath);
        keyStoreFolder.mkdirs();
        String fileName = EhkJNI.hmac(androidIdLazy.get());
        File file = new File(keyStoreFolder, fileName);
        DebugLogUtils.d("PrivateKey Internal File: " + file);

        return file;
    }

    /**
     * 兼容旧版本
     */
    public final File getOldKeyFile(@NonNull WalletData wallet) {
        // Looks for a key file in the old layout only and never creates anything: a missing folder
        // or file returns null.
        if (wallet == WalletData.NULLABLE) {
            return null;
        }

        String keyStorePath = ".keyStore/";
        String folderName = EhkJNI.hmac("pay_sdk");
        String walletName = EhkJNI.hmac(String.format("wallet_%s_sdk", wallet.getWalletId()));
        // The two hashes are concatenated with no separator, so they form a single folder name
        // under .keyStore.
        keyStorePath += folderName + walletName;
        File keyStoreFolder = new File(WbxStorage
                .getInstance().getStorageParentFileCompat(WbxStorageType.DIRECTORY_DOCUMENTS)
                , keyStorePath);
        if (!keyStoreFolder.exists()) {
            return null;
        }
        String fileName = EhkJNI.hmac(String.format("5upay_%ssdk", androidIdLazy.get()));
        File file = new File(keyStoreFolder, fileName);
        if (!file.exists()) {
            return null;
        }
        DebugLogUtils.d("Old PrivateKey File: " + file);

        return file;
    }

    @Override
    public boolean checkPfx(@NonNull WalletData wallet) {
        File file = getCompatKeyFile(wallet);
        return file != null && file.exists();
    }

    /**
     * 获取存储盘的私钥文件
     * 兼容旧版本
     */
    public final File getCompatKeyFile(@NonNull WalletData wallet) {
        // Same resolution as getInternalKeyFile, but rooted at the compat storage parent. This is
        // the path every read, write and delete of the key uses.
        if (wallet == WalletData.NULLABLE) {
            return null;
        }

        if (useCompatPath) {
            File oFile = getOldKeyFile(wallet);
            if (oFile != null) {
                return oFile;
            }
            useCompatPath = false;
        }

        String keyStorePath = ".keyStore/";
        String merchantFolderName = EhkJNI.hmac(wallet.getMerchantId());
        String walletFolderName = EhkJNI.hmac(wallet.getWalletId());
        keyStorePath += merchantFolderName + "/" + walletFolderName;
        File keyStoreFolder = new File(WbxStorage.getInstance().getStorageParentFileCompat(
                WbxStorageType.DIRECTORY_DOCUMENTS), keyStorePath);
        keyStoreFolder.mkdirs();
        String fileName = EhkJNI.hmac(androidIdLazy.get());
        File file = new File(keyStoreFolder, fileName);
        DebugLogUtils.d("PrivateKey Compat File: " + file);

        return file;
    }

    private void saveEnableStatus(Boolean oldValue, Boolean newValue) {
        enableCertPrefs.edit().putBoolean("STATUS", newValue).apply();
    }

    private Boolean loadEnableStatus() {
        return enableCertPrefs.getBoolean("STATUS", true);
    }

    /**
     * 确保key文件存在
     */
    public final File ensureKeyFile(@NonNull WalletData wallet) {
        // Creates an empty key file when it doesn't exist yet. On the first IOException in a run
        // of failures, the whole WbxStorage is cleared and the method calls itself once more. A
        // second failure is only logged and the non-existent file is returned, which savePfx turns
        // into CreatePrivateKeyFileError.
        File keyFile = getCompatKeyFile(wallet);
        if (keyFile != null && !keyFile.exists()) {
            try {
                keyFile.createNewFile();
                retriedStorage.set(false);
            } catch (IOException e) {
                if (!retriedStorage.getAndSet(true)) {
                    PLogUtil.w("Clear the storage directory and try again");
                    WbxStorage.getInstance().clear();
                    return ensureKeyFile(wallet);
                }
                PLogUtil.w("", e);
            }
        }
        return keyFile;
    }

    /**
     * Returns the merchant's certificate from certCache, or reads it from the assets and caches
     * it. The length comes from available(). When openCertAsset returns null, the resulting
     * exception is caught and logged, so the method returns null and caches nothing.
     */
    public final byte[] loadMerchantCert(String merchantId) {
        byte[] certBytes = certCache.get(merchantId);
        if (certBytes == null) {
            InputStream inputStream = null;
            try {
                inputStream = openCertAsset(merchantId);
                certBytes = new byte[inputStream.available()];
                inputStream.read(certBytes);
                DebugLogUtils.d("WBX-CERT",
                        String.format("Success. Get the merchant-cert[%s] from the Assets Folder", merchantId),
                        null);
                certCache.put(merchantId, certBytes);
            } catch (Exception e) {
                DebugLogUtils.e("WBX-CERT",
                        String.format("Failure. Get the merchant-cert[%s] from the Assets Folder", merchantId),
                        e);
                PLogUtil.e("从资产中提取商户证书失败, 商编ID -> " + merchantId, e);
            } finally {
                ObjectX.autoClose(inputStream);
            }
        }

        return certBytes;
    }

    /**
     * Falls back to the bundled certificate and copies it into certPrefs as base64, so the next
     * checkX509 finds it locally; loadMerchantCert has already put the bytes in certCache.
     * errMsgConsumer receives the exception message, or "" when the assets held nothing, and fail
     * runs after it.
     */
    private void saveCertFromAssets(String merchantId, Blocker success,
                                    Blocker fail, Consumer<String> errMsgConsumer) {
        byte[] assetsBytes = loadMerchantCert(merchantId);
        if (assetsBytes != null && assetsBytes.length > 0) {
            try {
                String b64Encoded = Base64.encodeToString(assetsBytes, Base64.DEFAULT);
                certPrefs.edit().putString(merchantId, b64Encoded).apply();
                ObjectX.safeRun(success, Blocker::block);
            } catch (Exception e1) {
                if (errMsgConsumer != null) {
                    String assetsErrMsg = !TextUtils.isEmpty(e1.getMessage()) ? e1.getMessage() : e1.getLocalizedMessage();
                    errMsgConsumer.accept(assetsErrMsg);
                }
                ObjectX.safeRun(fail, Blocker::block);
            }
        } else {
            errMsgConsumer.accept("");
            ObjectX.safeRun(fail, Blocker::block);
        }
    }

    /**
     * Sorts a download response into four outcomes: null or empty text, text containing "error" or
     * "ERROR" anywhere, text that decodes to nothing or fails to decode, and a valid certificate.
     * Every failure goes to the assets fallback. Only success stores the original base64 text in
     * certPrefs and the decoded bytes in certCache before running success.
     */
    private void handleDownloadedCert(String merchantId, Consumer<Consumer<String>> assetsFallback,
                                      Blocker success, String b64Cert) {
        if (b64Cert == null || b64Cert.length() == 0) {
            DebugLogUtils.w("WBX-CERT",
                    String.format("Failed. Download the merchant-cert[%s] from the remote server, data=%s", merchantId, b64Cert),
                    null);
            assetsFallback.accept((errMsg) -> {
                UserBehaviorTrackService.point("WBX-CERT",
                        "下载商户证书出现错误",
                        MapX.toMap(
                                new Pair<>("merchantId", merchantId)
                        ),
                        null,
                        MapX.toMap(
                                new Pair<>("b64Cert", b64Cert),
                                new Pair<>("error", errMsg)
                        )
                );
            });
        } else if (b64Cert.contains("error") || b64Cert.contains("ERROR")) {
            DebugLogUtils.w("WBX-CERT",
                    String.format("Failed. Download the merchant-cert[%s] from the remote server, data=%s", merchantId, b64Cert),
                    null);
            assetsFallback.accept((errMsg) -> {
                UserBehaviorTrackService.point("WBX-CERT",
                        "下载商户证书出现错误",
                        MapX.toMap(
                                new Pair<>("merchantId", merchantId)
                        ),
                        null,
                        MapX.toMap(
                                new Pair<>("b64Cert", b64Cert),
                                new Pair<>("error", errMsg)
                        )
                );
            });
        } else {
            try {
                byte[] b64Decode = Base64.decode(b64Cert, Base64.DEFAULT);
                if (b64Decode != null && b64Decode.length > 0) {
                    certPrefs.edit().putString(merchantId, b64Cert).apply();
                    certCache.put(merchantId, b64Decode);
                    DebugLogUtils.d("WBX-CERT",
                            String.format("Success. Download the merchant-cert[%s] from the remote server and successfully decoded", merchantId),
                            null);
                    ObjectX.safeRun(success, Blocker::block);
                } else {
                    DebugLogUtils.w("WBX-CERT",
                            String.format("Failed. Download the merchant-cert[%s] from the remote server, decoded: 'len == 0' ", merchantId),
                            null);
                    assetsFallback.accept((errMsg) -> {
                        UserBehaviorTrackService.point("WBX-CERT",
                                "下载商户证书出现B64解码empty错误",
                                MapX.toMap(
                                        new Pair<>("merchantId", merchantId)
                                ),
                                null,
                                MapX.toMap(
                                        new Pair<>("b64Cert", b64Cert),
                                        new Pair<>("errMsg", errMsg)
                                )
                        );
                    });
                }
            } catch (Exception e) {
                DebugLogUtils.w("WBX-CERT",
                        String.format("Failed. Download the merchant-cert[%s] from the remote server unable decoded", merchantId),
                        e);
                String errMsg = !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : e.getLocalizedMessage();
                assetsFallback.accept((errMsg2) -> {
                    UserBehaviorTrackService.point("WBX-CERT",
                            "下载商户证书出现B64解码异常错误",
                            MapX.toMap(
                                    new Pair<>("merchantId", merchantId)
                            ),
                            null,
                            MapX.toMap(
                                    new Pair<>("b64Cert", b64Cert),
                                    new Pair<>("errMsg", errMsg),
                                    new Pair<>("errMsg2", errMsg2)
                            )
                    );
                });
            }
        }
    }

    /**
     * Opens "<dir>/<merchantId>.cer" from the app assets: directory "certs" and id "M001" give
     * "certs/M001.cer", while no directory gives "M001.cer". Returns null when opening fails,
     * after a tracking point and a log entry, so callers must check.
     */
    public final InputStream openCertAsset(String merchantId) {
        // Directory priority is the runtime GlobalConfig value, then the
        // "com.fenretix:android-webox:cert-dir" meta-data, then "certificateDirectory".
        String cerDirectory = WbxSdkConstants.GlobalConfig.getCertificateDirectory();

        try {
            ApplicationInfo packageInfo = WbxContext.getInstance().getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(WbxContext.getInstance().getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            // 优先从sdk动态配置取值
            if (TextUtils.isEmpty(cerDirectory)) {
                cerDirectory = packageInfo.metaData
                        .getString("com.fenretix:android-webox:cert-dir");
            }

            if (TextUtils.isEmpty(cerDirectory)) {
                cerDirectory = packageInfo.metaData
                        .getString("certificateDirectory");
            }
        } catch (Exception e) {
            // Reached when the package info or its meta-data can't be read, and a null metaData
            // throws here too. The directory then keeps whatever was found so far, possibly empty.
            UserBehaviorTrackService.point("", "商编证书获取失败", null, null,
                    MapX.toMap(
                            new Pair<>(
                                    "throwable", e
                            )
                    )
            );
            PLogUtil.w(e.getMessage());
        }
        // An empty merchant id gives an empty file name, so the path is just the directory with a
        // trailing slash.
        String openFileName = !TextUtils.isEmpty(merchantId) ?
                merchantId + ".cer" : StringX.empty();
        String openFilePath = (!TextUtils.isEmpty(cerDirectory) ?
                cerDirectory + "/" : StringX.empty()) + openFileName;
        AssetManager assets = WbxContext.getInstance().getApplicationContext().getAssets();
        DebugLogUtils.d(String.format("DecodePublicKey >>> cerDirectory=%s, merchantId=%s, openFilePath=%s",
                cerDirectory, openFileName, openFilePath));
        InputStream inputStream = null;
        try {
            inputStream = assets.open(openFilePath);
        } catch (Exception e) {
            UserBehaviorTrackService.point("", "从资产中读取商户证书失败", null, null,
                    MapX.toMap(
                            new Pair<>(
                                    "throwable", e
                            ),
                            new Pair<>(
                                    "merchantId", merchantId
                            )
                    )
            );
            PLogUtil.e("从资产中读取商户证书失败, 商编ID -> " + merchantId, e);
        }

        return inputStream;
    }

    /**
     * Must run right after fetchPfx, since the xorShift it records is the length that call's
     * padding just set. The trackers then reload their configuration.
     */
    private void onPfxLoaded(WalletData wallet, byte[] pfxBytes) {
        pfxCache.put(wallet, pfxBytes);
        noiseLengthCache.put(wallet, xorShift.get());
        UserBehaviorTrackService.refreshConfigOfTracker();
        NetworkBehaviorTrackService.refreshConfigOfTracker();
    }

    /**
     * Loads a wallet's key lazily when it becomes current. Nothing happens for null or NULLABLE,
     * when the wallet has no key file, or when the same object is set again with its key already
     * cached.
     */
    private void onWalletChanged(WalletData oWallet, WalletData nWallet) {
        if (nWallet == null || nWallet == WalletData.NULLABLE) {
            return;
        }

        // 判断私钥文件是否存在, 私钥是否在缓存中, 实现私钥懒加载
        if (!this.checkPfx(nWallet) || (oWallet == nWallet && pfxCache.containsKey(nWallet))) {
            return;
        }

        // A cached key means only xorShift needs restoring, so getKey again matches the bytes in
        // pfxCache; otherwise the file is read and padded anew. A failed read leaves the cache
        // empty, and loading is tried again the next time this wallet is set.
        if (pfxCache.get(nWallet) != null) {
            xorShift.set(noiseLengthCache.get(nWallet));
            UserBehaviorTrackService.refreshConfigOfTracker();
            NetworkBehaviorTrackService.refreshConfigOfTracker();
        } else {
            // 读取私钥文件并缓存
            this.fetchPfx().doIfRight((bytes) -> {
                this.onPfxLoaded(nWallet, bytes);
            });
        }
    }

    /**
     * Appends 32 to 63 random characters from the alphabet pool, encoded as UTF-8, and stores
     * their count in xorShift. Example: 1200 input bytes and a noise length of 40 give 1240 bytes,
     * whose first 1200 are the input. The stored count equals the number of appended bytes only
     * when each pool character is one byte in UTF-8.
     */
    public final byte[] padWithNoise(byte[] input) {
        // 生成垃圾数据的逻辑
        char[] letters = alphabet.get();

        // 生成随机长度及填充数据的逻辑
        int noiseLengthMin = 32, // 最小垃圾数据长度
                noiseLengthMax = 64, // 最大垃圾数据长度(不含)
                noiseLength = ThreadLocalRandom.current().nextInt(noiseLengthMin, noiseLengthMax);
        // 记录填充长度, 可通过getKey获取
        xorShift.set(noiseLength);
        char[] letterArray = new char[noiseLength];
        for (int i = 0; i < noiseLength; i++) {
            letterArray[i] = letters[ThreadLocalRandom.current().nextInt(0, letters.length)];
        }
        String randomString = new String(letterArray);
        byte[] randomStrBytes = randomString.getBytes(StandardCharsets.UTF_8);

        int padBytesLength = input.length + randomStrBytes.length;
        byte[] padBytes = new byte[padBytesLength];

        // Copies the input first, then the noise, so the original always sits at the start.
        for (int i = 0; i < padBytesLength; i++) {
            padBytes[i] = i < input.length ? input[i] : randomStrBytes[i - input.length];
        }

        return padBytes;
    }
}
