package com.valbedex.arnage;

import android.app.Activity;
import android.content.Context;

import com.valbedex.arnage.aduserinfo.AdvertisingIdClient;
import com.valbedex.arnage.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LibManager
{
    public static final String VERSION = "2.2.2.0";
    public static final String BUILD_DATE = "19/02/2018 11:44:25.941";
    public static final String RENDERING_MODES_SUPPORTED = "all";

    protected static final String TAG = "Arnage.LibCore";


    public boolean isRenderingModeSupported(final String aRenderingMode)
    {
        boolean vIsSupported = false;

        // Either side being "all" accepts the mode outright.
        if(("all".equals(RENDERING_MODES_SUPPORTED)) ||  ("all".equals(aRenderingMode)))
        {
            vIsSupported = true;
        }
        else
        {
            // Only reached when the supported list is not "all"; a mode is accepted if it occurs
            // as a substring of that list, so an empty mode string always matches.
            final int vIndexOf = "all".indexOf(aRenderingMode);

            vIsSupported = !(vIndexOf == -1);
        }

        return vIsSupported;
    }

    public String getAdvertisingID()
    {
        return advertisingId;
    }


    public boolean isTrackingLimited()
    {
        return limitTracking;
    }

    private boolean limitTracking = false;
    public static String advertisingId;

    /**
     * Returns the stream that reads the resource at the given path.
     * @param aPath The path to the resource.
     * @return A stream, or null if there is no resource at the given path.
     */
    public static InputStream getResourceAsStream(String aPath)
    {
        // Resources are looked up through the class loader that loaded AdView, which covers
        // entries packaged with the library.
        return AdView.class.getClassLoader().getResourceAsStream(aPath);
    }

    /**
     * The versioned directory for this library.
     */
    protected File getDirectory()
    {
        String vPath = new String(getVersion()).replace('.', '-');
        File vParentDir = mActivity.getDir("stickyads", Context.MODE_PRIVATE);
        File vDir = new File(vParentDir, vPath);

        // Create the directory if it doesn't exist
        if (!vDir.exists())
        {

            // The mkdir result is not checked; a failed creation shows up later when files are
            // written inside it.
            vDir.mkdir();
        }

        return vDir;
    }

    /**
     * Returns a stream for the packaged asset with the given name.
     * @param aName Path relative to the packaged "assets/" folder.
     * @return The stream of the asset.
     * @throws IOException If the asset is missing.
     */
    public InputStream getAssetStream(String aName) throws IOException
    {
        InputStream vIs = null;

        vIs = getResourceAsStream("assets/" + aName);
        if (vIs == null)
        {
            throw new IOException("'" + aName + "' resource missing.");
        }
        return vIs;
    }

    /**
     * The URI of a library resource, suitable for addressing.
     * @param aName Relative path in the library of an item. The library will check for presence in the device local storage, if missing will copy from the package, if missing will throw IO Exception
     */
    public String getAssetUri(String aName) throws IOException
    {
        File vFile = new File(getDirectory(), aName);

        // A zero-length file counts as missing, so an earlier interrupted copy is redone on the
        // next call.
        if (!vFile.exists() || vFile.length() == 0)
        {
            // The asset name may contain subfolders, so every parent directory is created before
            // writing.
            vFile.getParentFile().mkdirs();
            Util.copyStream(getAssetStream(aName), new FileOutputStream(vFile));
        }

        return "file://" + vFile.getAbsolutePath();
    }

    private static LibManager sInstance = null;
    public final Activity mActivity;

    private LibManager(Activity aCaller)
    {
        mActivity = aCaller;
        // The advertising ID lookup runs off the calling thread; until it finishes, advertisingId
        // is null and limitTracking stays false.
        final Thread thread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                    advertisingId = adInfo.getId();
                    limitTracking = adInfo.isLimitAdTrackingEnabled();
                }
                catch (Exception e)
                {
                    // On failure both values keep their defaults and no retry is made.
                    e.printStackTrace();
                }


            }
        });

        thread.start();
    }

    public static LibManager getInstance(final Activity aCaller)
    {

        // The first caller's Activity is kept for the life of the singleton; later callers get
        // that instance whatever Activity they pass.
        if (sInstance == null)
        {

            sInstance = new LibManager(aCaller);
        }

        return sInstance;
    }

    public String getBuildDate()
    {
        return BUILD_DATE;
    }

    public String getRenderingModesSupported()
    {
        return RENDERING_MODES_SUPPORTED;
    }


    public String getVersion()
    {
        return VERSION;
    }

}
