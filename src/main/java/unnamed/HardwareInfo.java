/*
 * Keeps device identifiers and build metadata for the client and renders them as a CRLF-separated
 * key=value block. Identifiers are first read from the hardwareinfo.dat preferences, and if any of
 * mac, imei or imsi is missing the constructor queries the telephony service and the local MAC,
 * with each setter persisting only values that pass its check. A per-install unique id comes from
 * the Android ID or, when that is rejected, a random fallback, and it is stored too. The generate
 * methods derive IMEI-, IMSI- and MAC-shaped strings from that id, and buildDeviceInfo combines
 * them with lazily loaded properties files and screen metrics.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.xerial.snappy.Snappy;

public class HardwareInfo
{
    /**
     * Preference file and keys under which identifiers survive restarts; loadCachedInfo reads the
     * same keys that the setters and getUniqueId write.
     */
    private static final String SPNAME = "hardwareinfo.dat";
    private static final String KEY_MAC = "sp_key_hardware_mac";
    private static final String KEY_IMEI = "sp_key_hardware_imei";
    private static final String KEY_IMSI = "sp_key_hardware_imsi";
    private static final String KEY_UNIQUE_ID = "sp_key_hardware_unique";

    private String mac = null;
    private String imei = null;
    private String imsi = null;

    private String uniqueId = null;

    private Context context;

    /**
     * Each properties cache stays null until its first successful load, and a failed or absent
     * load leaves it null, so the next getter call tries again.
     */
    private Properties configProps;
    private Properties svnverProps;
    private Properties testverProps;
    private Properties branchProps; // properties来保存branchName

    public HardwareInfo(final Context context)
    {
        super();
        // Cached values are read before context is set, which works because SharedPrefs is reached
        // statically; collectHardwareInfo must come after the assignment because it dereferences
        // context.
        loadCachedInfo();
        this.context = context;
        // Hardware is queried only when at least one of mac, imei or imsi is empty; uniqueId plays
        // no part in this check.
        if (!hasCachedIds())
        {
            collectHardwareInfo();
        }
    }

    private void loadCachedInfo()
    {
        mac = SharedPrefs.getString(SPNAME, KEY_MAC);
        imei = SharedPrefs.getString(SPNAME, KEY_IMEI);
        imsi = SharedPrefs.getString(SPNAME, KEY_IMSI);
        uniqueId = SharedPrefs.getString(SPNAME, KEY_UNIQUE_ID);
    }

    private void collectHardwareInfo()
    {
        // A null TelephonyManager skips IMEI and IMSI but still tries the MAC; values that fail
        // validation are dropped by the setters, leaving earlier ones in place.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            String subscriberId = tm.getSubscriberId();
            String deviceId = tm.getDeviceId();
            setImei(deviceId);
            setImsi(subscriberId);
        }

        String hexinLocalMac = HexinUtils.getLocalMacAddress(context);
        setMac(hexinLocalMac);
    }

    public boolean hasCachedIds()
    {
        return !TextUtils.isEmpty(mac) && !TextUtils.isEmpty(imei) && !TextUtils.isEmpty(imsi);
    }

    public String generateImei()
    {
        String uid = getUniqueId();

        // The second argument 1 (imsi uses 2, mac uses 3) gives each identifier its own encoding
        // of the same unique id; substring then needs the encoded text to be at least 15
        // characters.
        String imei = ValueEncoder.encode(uid, 1);
        imei = imei.substring(0, 15);

        return HexinUtils.replaceLetterToNumber(imei);
    }

    public String generateImsi()
    {
        String uid = getUniqueId();

        String imsi = ValueEncoder.encode(uid, 2);
        imsi = imsi.substring(0, 15);

        return HexinUtils.replaceLetterToNumber(imsi);
    }

    public String generateMac()
    {
        String uid = getUniqueId();

        String mac = ValueEncoder.encode(uid, 3);
        mac = mac.substring(0, 12);

        // Splits the 12 characters into six pairs joined by colons, e.g. "a1b2c3d4e5f6" becomes
        // "a1:b2:c3:d4:e5:f6"; the colon is skipped on the first pass because the buffer is still
        // empty.
        StringBuffer macBuffer = new StringBuffer();
        int offset = 0;
        for (int i = 0; i < 6; i++)
        {
            if (macBuffer.length() > 0)
            {
                macBuffer.append(":");
            }
            String segment = mac.substring(offset, offset + 2);
            macBuffer.append(segment);
            offset += 2;
        }

        return macBuffer.toString();
    }

    /**
     * Falls back in three steps: the current field, then a fresh hardware query that also
     * refreshes imsi and mac, then a generated value or an empty string depending on
     * generateIfAbsent.
     */
    public String getImei(boolean generateIfAbsent)
    {
        String result;
        if (!TextUtils.isEmpty(imei))
        {
            result = imei;
        } else
        {
            collectHardwareInfo();
            if (!TextUtils.isEmpty(imei))
            {
                result = imei;
            } else
            {
                if (generateIfAbsent)
                {
                    result = generateImei();
                } else
                {
                    result = "";
                }
            }
        }
        return result;
    }

    /**
     * Same fallback order as getImei, with the IMSI validity rule deciding whether the fresh query
     * sticks.
     */
    public String getImsi(boolean generateIfAbsent)
    {
        String result;
        if (!TextUtils.isEmpty(imsi))
        {
            result = imsi;
        } else
        {
            collectHardwareInfo();
            if (!TextUtils.isEmpty(imsi))
            {
                result = imsi;
            } else
            {
                if (generateIfAbsent)
                {
                    result = generateImsi();
                } else
                {
                    result = "";
                }
            }
        }

        return result;
    }

    /**
     * Unlike getImei and getImsi, an empty mac is not re-queried from hardware before the
     * fallback.
     */
    public String getMac(boolean generateIfAbsent)
    {
        String result;
        if (!TextUtils.isEmpty(mac))
        {
            result = mac;
        } else
        {
            if (generateIfAbsent)
            {
                result = generateMac();
            } else
            {
                result = "";
            }
        }
        return result;
    }

    public void setMac(String value)
    {
        // Invalid input is ignored rather than clearing anything, so both the field and the stored
        // value keep their previous contents.
        if (HexinUtils.checkMACString(value))
        {
            this.mac = value;
            SharedPrefs.putString(SPNAME, KEY_MAC, this.mac);
        }
    }

    public void setImei(String value)
    {
        if (isValidImei(value))
        {
            imei = value;
            SharedPrefs.putString(SPNAME, KEY_IMEI, value);
        }
    }

    public void setImsi(String value)
    {
        if (isValidImsi(value))
        {
            imsi = value;
            SharedPrefs.putString(SPNAME, KEY_IMSI, value);
        }
    }

    private boolean isValidImsi(String imsi)
    {
        // Rejects empty text, the literal string "null" and any value starting with "000";
        // isValidImei applies the same rule with a six-zero prefix.
        return !TextUtils.isEmpty(imsi)
                && !imsi.startsWith("000") && !TextUtils.equals("null", imsi);
    }

    private boolean isValidImei(String imei)
    {
        return !TextUtils.isEmpty(imei)
                && !imei.startsWith("000000") && !TextUtils.equals("null", imei);
    }

    private boolean isValidAndroidId(String id)
    {
        // An accepted Android ID must be non-empty, at least 15 characters long, not the literal
        // "null" and not the one fixed value listed here.
        return !TextUtils.isEmpty(id)
                && !TextUtils.equals("9774d56d682e549c", id)
                && !TextUtils.equals("null", id) && id.length() >= 15;
    }

    public String getUniqueId()
    {
        String result;
        // With no context this returns null even if an id was loaded from preferences, and callers
        // such as generateImei receive that null.
        if (context == null)
        {
            result = null;
        } else if (!TextUtils.isEmpty(uniqueId))
        {
            result = uniqueId;
        } else
        {
            uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (!isValidAndroidId(uniqueId))
            {
                // The fallback is "feef" plus HexinUtils.getRandom_16(60); it is persisted at
                // once, so the same id survives restarts through loadCachedInfo.
                uniqueId = "feef" + HexinUtils.getRandom_16(60);
            }

            SharedPrefs.putString(SPNAME, KEY_UNIQUE_ID, uniqueId);

            result = uniqueId;
        }
        return result;
    }

    /**
     * 获取config.properties配置文件中的值
     *
     * @param propKey Properties的key
     * @return Properties的value
     */
    public String getConfig(String propKey)
    {
        // Loads config.properties once and reuses it; a missing key, an absent file or a read
        // error all give null.
        String value = null;
        if (configProps == null)
        {
            try
            {
                configProps = loadProperties("config.properties");
            } catch (IOException e)
            {
                return value;
            }
        }
        if (configProps != null)
        {
            value = configProps.getProperty(propKey);
        }
        return value;
    }

    /**
     * 获取 svnver.properties 中的值
     *
     * @param propKey Properties的key
     * @return Properties的value
     */
    public String getSvnVersion(String propKey)
    {
        // Same lazy load-once pattern as getConfig, over svnver.properties.
        String value = null;
        if (svnverProps == null)
        {
            try
            {
                svnverProps = loadProperties("svnver.properties");
            } catch (IOException e)
            {
                return value;
            }
        }
        if (svnverProps != null)
        {
            value = svnverProps.getProperty(propKey);
        }
        return value;
    }

    /**
     * 获取 testver.properties 中的值
     *
     * @param propKey Properties的key
     * @return Properties的value
     */
    public String getTestVersion(String propKey)
    {
        String value = null;
        if (testverProps == null)
        {
            try
            {
                testverProps = loadProperties("testver.properties");
            } catch (IOException e)
            {
                return value;
            }
        }
        if (testverProps != null)
        {
            value = testverProps.getProperty(propKey);
        }
        return value;
    }

    /**
     * 获取 branchname.properties 中的值
     *
     * @param propKey Properties的key
     * @return Properties的value
     */
    public String getBranchName(String propKey)
    {
        String value = null;
        if (branchProps == null)
        {
            try
            {
                branchProps = loadProperties("branchname.properties");
            } catch (IOException e)
            {
                return value;
            }
        }
        if (branchProps != null)
        {
            value = branchProps.getProperty(propKey);
        }
        return value;
    }

    private Properties loadProperties(String fileName) throws IOException
    {
        Properties props = null;
        // A null stream gives a null result instead of an exception, which the getters treat like
        // a missing key.
        InputStream is = FileCacheUtil.openFileOrAsset(fileName);
        if (is != null)
        {
            props = new Properties();
            // Reading through a UTF-8 reader lets values hold non-Latin text, which
            // Properties.load on a raw stream would read as ISO-8859-1.
            props.load(new InputStreamReader(is, "UTF-8"));
            is.close();
        }
        return props;
    }

    public String buildDeviceInfo()
    {
        String app = getConfig("app");
        String forValue = getConfig("for");
        String progId = getConfig("progid");
        String net = getConfig("net");
        String qsid = getConfig("qsid");
        String sourceId = getConfig("sourceid");
        String spCode = getConfig("spcode");
        String channelId = getConfig("channelid");
        String type = getConfig("type");

        String svnVersion = getSvnVersion("svnver");
        String testVersion = getTestVersion("testver");
        String branchName = getBranchName("branchname");
        String dev = getConfig("dev");

        // An empty or absent type falls back to the device model reported by Build.
        if (type == null || "".equals(type))
        {
            type = Build.MODEL;
        }

        // Every line ends in CRLF; config values that are null are appended as the text "null" by
        // StringBuffer.
        StringBuffer sb = new StringBuffer();

        // 屏幕的宽高 dpi等
        sb.append("ScreenWidth=").append(HexinUtils.getWindowWidth())
                .append("\r\n");
        sb.append("ScreenHeight=").append(HexinUtils.getWindowHeight())
                .append("\r\n");
        sb.append("smallestWidth=").append(HexinUtils.getSmallestWidth()).append("dp\r\n");
        sb.append("density=").append(HexinUtils.getDensity()).append("\r\n");
        sb.append("densityDpi=").append(HexinUtils.getDensityDpi()).append("dpi\r\n");
        sb.append("optimal dpi folder=").append(HexinUtils.getOptimalDensityDpiFolderName()).append("\r\n");

        sb.append("valueshome=" + HexinApplication.getInstance().getString(R.string.values_home) + "\r\n");

        sb.append("realdata=true\r\n");
        sb.append("time2012=1\r\n");
        // 版本号
        sb.append("AppletVersion=GJ037.08.212.10.32\r\n");

        // SVN 版本号
        if (svnVersion != null && !"".equals(svnVersion))
        {
            sb.append("SvnVersion=" + svnVersion + "\r\n");
        }
        // 测试版本
        if (testVersion != null && !"".equals(testVersion))
        {
            sb.append("TestVersion=" + testVersion + "\r\n");
        }
        // branch名
        if (branchName != null && !"".equals(branchName))
        {
            sb.append("BranchName=" + branchName + "\r\n");
        }
        //功能支持标识串
        String funClientSupport = "011111111" + "\r\n";
        // When the snappy round trip fails, the fifth flag character becomes 0 ("011101111"
        // instead of "011111111").
        if (!snappyWorks())
        {
            funClientSupport = "011101111" + "\r\n";
        }
        sb.append("FunClientSupport=").append(funClientSupport);
        sb.append("app=").append(app).append("\r\n");
        sb.append("for=").append(forValue).append("\r\n");
        sb.append("progid=").append(progId).append("\r\n");
        sb.append("net=").append(net).append("\r\n");
        sb.append("qsid=").append(qsid).append("\r\n");
        sb.append("sourceid=").append(sourceId).append("\r\n");
        sb.append("spcode=").append(spCode).append("\r\n");
        sb.append("channelid=").append(channelId).append("\r\n");
        sb.append("type=").append(type).append("\r\n");
        // udid and sim both carry the unique id, and imei, imsi and macA carry the generated
        // values rather than the hardware ones collected by the constructor.
        sb.append("udid=").append(getUniqueId()).append("\r\n");
        sb.append("imei=").append(generateImei()).append("\r\n");
        sb.append("sim=").append(getUniqueId()).append("\r\n");
        sb.append("imsi=").append(generateImsi()).append("\r\n");
        sb.append("macA=").append(generateMac()).append("\r\n");
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append("\r\n");
        sb.append("sdkn=").append(Build.VERSION.RELEASE).append("\r\n");
        sb.append("CA=").append("4").append("\r\n");
        // dev is written only when it holds non-whitespace text, unlike the optional version lines
        // above, which only check for empty.
        if (dev != null && !"".equals(dev.trim()))
        {
            sb.append("dev=" + dev + "\r\n");
        }

        return sb.toString();
    }


    /** Whether snappy-java's native codec loads here, so the server may send snappy data. */
    private static boolean snappyWorks()
    {
        try
        {
            // Catching Throwable matters because a native library that fails to load surfaces as
            // an Error, not an Exception.
            Snappy.uncompress(Snappy.compress(new byte[] {1}));
            return true;
        } catch (Throwable e)
        {
            return false;
        }
    }
}
