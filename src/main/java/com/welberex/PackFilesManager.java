/*
 * Locates the game's pack files and decides whether they still need downloading. Init must run
 * first to record the context and the main and patch expansion descriptors.
 * SetUpAndCheckResolutions and SetUpGLExtensionsString then fix the resolution folder and
 * texture-format name that later path building and URL lists depend on. GetAssetFileDescriptor
 * resolves a file name by trying, in turn, the versioned data folder on external storage, the
 * updatable-resources folder, an expansion or OBB zip, and finally the APK assets. The ByName
 * variant caches that result per name. Lifecycle and download calls reach the OBB helper only when
 * expansions are enabled and a helper is set.
 */
package com.welberex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;

import com.welberex.obb.OBBSupportHelper;
import com.welberex.obb.XAPKFile;
import com.welberex.obb.XAPKFileColl;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.pelrovia.zge.AssetsFileDescriptorData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PackFilesManager
{
	private static final String LOG_TAG = "Pack Files Manager";
	
	/**
	 * Maps an OpenGL ES extension name to a compression code matching the constants below;
	 * GetTextureCompressionType looks up each reported extension here.
	 */
	private static final Map<String, Integer> textureCompressionTypes = new HashMap<String, Integer>();
	static
	{
	    textureCompressionTypes.put("GL_OES_compressed_ETC1_RGB8_texture", 1);
	    textureCompressionTypes.put("GL_IMG_texture_compression_pvrtc", 2);
	    textureCompressionTypes.put("GL_AMD_compressed_ATC_texture", 3);
	    textureCompressionTypes.put("GL_EXT_texture_compression_s3tc", 4);
	}

	private final static int ETC_TEXTURE = 1;
	private final static int PVRTC_TEXTURE = 2; 
	private final static int ATC_TEXTURE = 3; 
	private final static int DXT_TEXTURE = 4;
		
	/**
	 * Indexed by code minus one for codes 2 to 4; codes 0 and 1 both use the first entry, so an
	 * ETC device and one with no known extension get the same folder name.
	 */
	private static String[] TEXTURE_NAME = { "uni", "pvr", "atc", "dxt" };
	
	/**
	 * Builds the main and patch descriptors from app metadata. Each version defaults to the app's
	 * versionCode and each size to -1 when the key is absent. If the package lookup fails, the
	 * default version stays 0.
	 */
	static XAPKFile[] GetXApkFiles(Context context)
	{
		int version_code = 0;
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version_code = pinfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(LOG_TAG, "Failed to get PackageInfo");
			e.printStackTrace();			
		}
		Bundle metadata = Test.GetAppMetadata(context);		
		
		return new XAPKFile[] 
			{
				new XAPKFile(true, metadata.getInt("EXPANSION_VERSION_CODE_MAIN", version_code), metadata.getInt("EXPANSION_SIZE_MAIN", -1)),
				new XAPKFile(false, metadata.getInt("EXPANSION_VERSION_CODE_PATCH", version_code), metadata.getInt("EXPANSION_SIZE_PATCH", -1))
			};
	}
	
	/**
	 * Main and patch descriptors, set by Init and read when opening the expansion zip and when
	 * checking delivery.
	 */
	private XAPKFileColl m_xAPKS;
	
	private OBBSupportHelper mOBBSupportHelper = null;
	/**
	 * Opened lazily by InitExpansionFile and kept for the object's lifetime once non-null.
	 */
	private ZipResourceFile mExpansionFile = null;

	private Context mContext = null;

	private String mDataFolder = null;

	private String mUpdatableResourcesDataFolder = null;

	/**
	 * Resolution folder such as "1280x720", set by SetUpAndCheckResolutions; IsNeedFile overwrites
	 * it with mUrlResolution when that is set.
	 */
	private String mResolution = null;

	private String mUrlResolution = null;

	private String mTexturesName = null;
	
	private int mTexturesType = ETC_TEXTURE; // etc by default

	/**
	 * Index into mResolutions and mResSize chosen by SetUpAndCheckResolutions.
	 */
	private int mPlatformType = 0;
	/**
	 * One slot per configured width/height pair, plus a final slot that receives the actual
	 * display size when no pair matches.
	 */
	private Point[] mResolutions = null;
	private Point[] mResSize = null;
	private String mDisplayResolution = null;

	/**
	 * Per-name cache for GetAssetFileDescriptorByName; entries may hold null.
	 */
	private Map<String, AssetFileDescriptor> mAssetsFileDescriptors = new HashMap<String, AssetFileDescriptor>();
	
	public PackFilesManager() {}
	
	/**
	 * Must precede any other call, since the path and lookup methods read mContext or m_xAPKS.
	 */
	public void Init(Context context)
	{
		mContext = context;
		
		m_xAPKS = new XAPKFileColl(GetXApkFiles(mContext));
	}
	
	public void SetOBBSupportHelper(OBBSupportHelper obb_support_helper)
	{
		mOBBSupportHelper = obb_support_helper;
	}
	
	public String GetResolution()
	{
		return mResolution;
	}

	private String GetAppDataSDFolder()
	{
		String storage_path = Environment.getExternalStorageDirectory().getPath();

		// The package name is lowercased, so a package com.Example.Game maps to
		// .../android/data/com.example.game.
		return storage_path + "/android/data/" + mContext.getPackageName().toLowerCase();
	}
	
	public String GetDataSDFolderForUpdatableResources()
	{
		if (mUpdatableResourcesDataFolder == null)
			mUpdatableResourcesDataFolder = GetAppDataSDFolder() + "/" + "updatable_resources" + "/";
		
		return mUpdatableResourcesDataFolder;
	}

	public String GetTextureName()
	{
		return mTexturesName;
	}

	public String GetDataFolder()
	{
		// Built once and then cached, so mResolution must already be set; otherwise string
		// concatenation stores the literal text null in the path for good. The layout is app
		// folder / versionName / app name / data / resolution /. On a failed package lookup
		// nothing is cached and null is returned.
		if (mDataFolder != null)
			return mDataFolder;

		Resources resources = mContext.getResources();
		
        try
        {        		
    		PackageInfo packageInfo;
    		
    		packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			String version = packageInfo.versionName;
			mDataFolder = GetAppDataSDFolder() + "/" + version + "/" + resources.getString(R.string.app_name) + "/" + "data" + "/" + mResolution + "/";
		}
        catch (PackageManager.NameNotFoundException e)
        {
        	e.printStackTrace();
		}
        
        return mDataFolder;
	}

    private void InitDataDirectory()
    {
        String sdcardpath = GetDataFolder();
		Log.w("Test", "sdcardpath : " + sdcardpath);
	                
        File directory = new File(sdcardpath);
        directory.mkdirs();
    }
    
    private void InitDataDirectoryForUpdatableResources()
    {
        String sdcardpath = GetDataSDFolderForUpdatableResources();
		Log.w("Test", "sdcardpath for updatable resources: " + sdcardpath);
	                
        File directory = new File(sdcardpath);
        directory.mkdirs();
    }

	/**
	 * Accepts only two plain integers joined by one dot, in canonical form. "1.4" passes, "01.4"
	 * fails because the rebuilt "1.4" differs, and "1.4.2" or "a.b" fail earlier.
	 */
	private boolean ValidateVersionPair(String str)
	{
		String[] s = str.split("\\.");
		if (s.length != 2)
			return false; 
		
		int major;
		int minor;
		try
		{
			major = Integer.parseInt(s[0]);
			minor = Integer.parseInt(s[1]);
		}
		catch (NumberFormatException e)
		{
			// not a version directory name
			return false;
		}
		
		return str.equals(major + "." + minor);
	}
	
	/**
	 * Children are removed first because File.delete does not remove a non-empty directory.
	 */
	private void DeleteDirectoryRecursive(File fileOrDirectory)
	{
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteDirectoryRecursive(child);

	    fileOrDirectory.delete();
	}
	
	/**
	 * Removes the versioned data folders that GetDataFolder creates when versionName has the
	 * major.minor shape, and leaves other entries under the app folder in place.
	 */
	public void CleanUpDataDirectory()
	{
		File f = new File(GetAppDataSDFolder());
		
		if (!f.exists())
			return;
		
        File[] fileList = f.listFiles();
        for (File file : fileList)
        {
        	if (ValidateVersionPair(file.getName()))
        		DeleteDirectoryRecursive(file);
        }
	}
	
	/**
	 * With expansions, pack files come from the zip, so leftover per-version folders are removed
	 * instead of a new one being created.
	 */
	public void PrepareDataDirectory()
	{
		if (!SupportedFeaturesHelper.isApkExpansionsSupported())
	        InitDataDirectory();
		else // if apk expansion files are present, deleting unused files in data directory if any
			CleanUpDataDirectory();
		
		if (SupportedFeaturesHelper.isResourcesUpdatable())
			InitDataDirectoryForUpdatableResources();
	}
	
	public void StartDownloadIfRequired()
	{
		if (mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported())
			mOBBSupportHelper.startDownloadIfRequired();		
	}
	
	/**
	 * Returns true at the first URL whose file IsNeedFile reports missing; an empty array gives
	 * false.
	 */
	public boolean CheckIfNeedToDownloadAnyPackFile(String[] urls)
	{
        boolean need_to_download = false;
        for (int i = 0; i < urls.length; ++i)
        {
        	String file = urls[i];
        	need_to_download = IsNeedFile(file);
        	if (need_to_download)
            {
            	break;
            }
        }
        
        return need_to_download;
	}
	
	public String GetDestinationFileName(String resFileName)
	{
		return GetDataFolder() + resFileName;
	}

	public String GetDestinationFilePathForUpdatableResources(String res_file_name)
	{
		return GetDataSDFolderForUpdatableResources() + res_file_name;
	}
	
	/**
	 * Requires a dot that is neither first nor last: "a.b" gives "a", while ".b", "a." and "ab"
	 * all give an empty string.
	 */
	public String GetFileNameWithoutExtension(String fileName)
	{
		int dotIndex = fileName.lastIndexOf('.');
		if (dotIndex > 0 && dotIndex <= fileName.length() - 2)
		{
			return fileName.substring(0, dotIndex);
		}
		return "";
	}

	/**
	 * Unlike the method above, a leading or trailing dot still counts: ".b" gives "b" and "a."
	 * gives an empty string.
	 */
	public final String GetFileExtension(String fileName)
	{
		int dotPlace = fileName.lastIndexOf('.');
		return dotPlace >= 0 ? fileName.substring(dotPlace + 1) : "";
	}

	public String GetDataResolution()
	{
		// Download URLs may use a different resolution name than the local folder; the URL one
		// wins when configured.
		return mUrlResolution != null ? mUrlResolution : mResolution;
	}

	public String GetTexturesName()
	{
		return mTexturesName;
	}

	public void SetUpGLExtensionsString(String glExtensionsStr)
	{		
		mTexturesType = GetTextureCompressionType(glExtensionsStr);

		// Example: type 3 gives TEXTURE_NAME[2], "atc"; types 0 and 1 give "uni".
		mTexturesName = mTexturesType <= ETC_TEXTURE ? TEXTURE_NAME[0] : TEXTURE_NAME[mTexturesType - 1];

		Log.w("Test", "--------- setup textures for activity tcType:" + mTexturesType + " tcName:" + mTexturesName);
	}

	/**
	 * Scans the space-separated extension list. An ETC match is kept but scanning continues, while
	 * the first match above ETC ends the scan. The result is therefore the first of PVRTC, ATC or
	 * S3TC listed, else 1 if ETC is listed, else 0.
	 */
	public int GetTextureCompressionType(String glExtensionsStr)
	{
	    String[] extensions = glExtensionsStr.split(" ");
        int compressionType = 0;
	    for (int i = 0; i < extensions.length; i++)
	    {
	        Log.w("GL", "................GL_EXTENSION: <" + extensions[i] + ">");
	        Integer newCompressionType = textureCompressionTypes.get(extensions[i]);
	        if (newCompressionType != null)
	        {
                compressionType = newCompressionType;
	            if (compressionType > ETC_TEXTURE)
	                break;
	        }
	    }
        Log.w("GL", "................TEXTURE COMPRESSION: " + compressionType);
	    return compressionType;

	}

	/**
	 * Decides whether one download URL must still be fetched into the data folder. Only URLs
	 * containing the current resolution segment or naming dataAudio are considered, and an
	 * existing local file means no download. For a missing .afgpack whose base name lacks "data",
	 * only the current language's pack is needed, and for English the bare "localization" pack.
	 * Example with language "fr": "localization.fr.afgpack" is needed, "localization.de.afgpack"
	 * is not. Any exception yields false.
	 */
	public boolean IsNeedFile(String fullFileName)
	{
		boolean needDownload = false;
		
		try
		{
			String curLanguage = GetSupportedLanguage();
			
			// This reassigns mResolution, so later GetDataFolder and GetResolution calls see the
			// URL resolution.
			if (mUrlResolution != null)
				mResolution = mUrlResolution;	
			
			if (!fullFileName.contains("/" + mResolution + "/") && !fullFileName.contains("dataAudio"))
			{
				return needDownload;
			}
			int slashIndex = fullFileName.lastIndexOf('/');
			String resFileName = fullFileName.substring(slashIndex + 1);
			
			String destinationFile = GetDestinationFileName(resFileName);
			
			File f = new File(destinationFile);
			if (!f.exists())
			{
				String expansionFileName = f.getName();
				
				String extracted = GetFileNameWithoutExtension(expansionFileName);
				// Base names of two characters or fewer skip the language filter and are treated
				// as needed when missing.
				if (extracted.length() > 2 && 
					GetFileExtension(expansionFileName).compareToIgnoreCase("afgpack") == 0)
				{
					if (extracted.indexOf("data") == -1)
					{
						if (curLanguage.compareToIgnoreCase("en") == 0 &&
							extracted.compareToIgnoreCase("localization") == 0)
							return true;
						else if (!extracted.endsWith(curLanguage))								
							return needDownload;	
					}
				}			
				Log.v("engine", "Need to download file " + destinationFile);
				needDownload = true;
			}
		}
		catch (Exception e)
		{
		}
		
		return needDownload;		
	}

	/**
	 * Returns the device language only if a matching pack exists, otherwise "en". Without
	 * expansion or OBB packs it searches the URL list for ".<language>". With them it tries to
	 * open localization.<language>.afgpack and closes the descriptor right away.
	 */
	public String GetSupportedLanguage()
	{
		Resources res = mContext.getResources();
		Locale locale = res.getConfiguration().locale;
		String language = locale.getLanguage();
		
		if (!SupportedFeaturesHelper.isApkExpansionsSupported() && !SupportedFeaturesHelper.isOBBPacksSupported())
		{
			if (language.compareToIgnoreCase("en") == 0)
				return language;

			// getUrls caches its list on the first call, so the resolution and texture name must
			// be set before this runs.
			String[] urls = ResValuesManager.getUrls(mContext, this);
			
			String localeFile = null;
			try
			{
				localeFile = "." + language.toLowerCase(locale);
			}
			catch (Throwable t)
			{
				Log.e(LOG_TAG, t.getMessage());
				t.printStackTrace();
			}
			if (localeFile != null)
			{
				for (int i = 0; i < urls.length; ++i)
				{
					String file = urls[i];
					if (file.indexOf(localeFile) != -1)
					{
						return language;
					}
				}
			}
		}
		else
		{
			try
			{
				AssetFileDescriptor afd = GetAssetFileDescriptor("localization." + language + ".afgpack", null);
				if (afd != null)
				{
					afd.close();
					return language;
				}			
			}
			catch (IOException e)
			{
				// do nothing
			}
		}
		
		return "en";
	}
	
	/**
	 * Data counts as ready when the APK assets folder Files already holds the raw data. Otherwise
	 * the expansions must be delivered or, without expansions, no listed URL may need downloading.
	 * A failure to list the assets counts as no bundled data.
	 */
	public boolean IsDataReady()
	{
		boolean data_ready = true;

		boolean apk_contain_pack_files_as_assets = false;
		try
		{
			apk_contain_pack_files_as_assets = GameResourcesHasher.IsRawDataIncludedInProject(mContext.getAssets().list("Files"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		if (!apk_contain_pack_files_as_assets)
		{
			if (SupportedFeaturesHelper.isApkExpansionsSupported())
			{
				// Relies on SetOBBSupportHelper having been called whenever expansions are
				// enabled.
				if (!mOBBSupportHelper.IsExpansionFilesDelivered(m_xAPKS.GetXApksArray()))
					data_ready = false;
			}
			else
			{
				if (CheckIfNeedToDownloadAnyPackFile(ResValuesManager.getUrls(mContext, this)))
					data_ready = false;
			}
		}
		
		return data_ready;
	}

	/**
	 * Uses the expansion downloader when a helper is set and expansions are enabled, otherwise the
	 * URL-based download path on the given activity.
	 */
	public void DownloadData(Test testContext)
	{
		if (mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported())
			testContext.runDownload();
		else
			testContext.preDownload();	
	}

	public void OnDownloadingResume()
	{
		if (mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported())
			mOBBSupportHelper.onResume();
	}
	
	public void OnDownloadingPause()
	{
		if (mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported())
			mOBBSupportHelper.onStop();
	}
	
	public void OnDownloadingPauseTouched(Button pause_button)
	{
		if (mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported())
			mOBBSupportHelper.pauseTouched(pause_button);	
	}
	
	private final ParcelFileDescriptor GetParcelFilDescriptor(File file, int mode) throws IOException
	{
		return ParcelFileDescriptor.open(file, mode);
	}
		
	/**
	 * Opens the expansion source once: either the main and patch expansion zips by their version
	 * numbers, or a single main.obb from the data folder. With neither feature enabled it stays
	 * null and the caller falls through to assets.
	 */
	private final void InitExpansionFile() throws IOException
	{
		if (mExpansionFile != null)
			return;
		
		if (SupportedFeaturesHelper.isApkExpansionsSupported())
		{
			mExpansionFile = APKExpansionSupport.getAPKExpansionZipFile(	mContext, 
																			m_xAPKS.GetXApk(true).mFileVersion, 
																			m_xAPKS.GetXApk(false).mFileVersion
																		);
		}
		else if (SupportedFeaturesHelper.isOBBPacksSupported())
		{
			String[] obb_filenames = new String[1];
			obb_filenames[0] = GetDestinationFileName("main.obb");
			mExpansionFile = APKExpansionSupport.getResourceZipFile(obb_filenames);
		}
	}
	
	/**
	 * Tries sources in order and returns the first hit: a readable file in the data folder, then
	 * the updatable-resources folder, then an entry in the expansion zip, then the APK asset under
	 * Files or Files/<res>. Returns null if none has the file. Files on disk are opened read-only
	 * as a whole, from offset 0 to their length.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptor(String filename, String res) throws IOException
	{
		AssetFileDescriptor assetfd = null;		
		String filePath = GetDestinationFileName(filename);
		File f = new File(filePath);
		if (f.exists() && f.canRead())
		{
			assetfd = new AssetFileDescriptor(GetParcelFilDescriptor(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, f.length());
			return assetfd;
		}
		else
		{
			if (SupportedFeaturesHelper.isResourcesUpdatable())
			{			
				filePath = GetDestinationFilePathForUpdatableResources(filename);			
				
				File file = new File(filePath);
				
				if (file.exists() && file.canRead())
				{
					assetfd = new AssetFileDescriptor(GetParcelFilDescriptor(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
					return assetfd;
				}
			}
		}

		InitExpansionFile();
		
		if (mExpansionFile != null)
		{
			assetfd = mExpansionFile.getAssetFileDescriptor(filename);
			if (assetfd != null)
			{
				return assetfd;
			}
		}		

		String dir = (res != null) ? "Files/" + res : "Files";
		// Computed once from the first directory checked and reused for every later call, whatever
		// res is.
		if (mIsRawDataIncluded == null)
			mIsRawDataIncluded = GameResourcesHasher.IsRawDataIncludedInProject(mContext.getAssets().list(dir));
		
		if (mIsRawDataIncluded)
		{
			assetfd = mContext.getAssets().openFd(dir + "/" + filename);
		}
		
		return assetfd;
	}
	
	/**
	 * Stays null until GetAssetFileDescriptor first reaches the assets fallback.
	 */
	public Boolean mIsRawDataIncluded = null;
	
	/**
	 * Returns the cached descriptor for a name, or opens and caches it. A null result is cached
	 * too, but because get then returns null the open is retried on the next call. IO failures are
	 * logged only when showException is set; null pointer failures are always logged.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptorByName(String filename, boolean showException)
	{
		AssetFileDescriptor assetfd = mAssetsFileDescriptors.get(filename);
		if (assetfd == null)
		{
			try
			{
				assetfd = GetAssetFileDescriptor(filename, null);
				mAssetsFileDescriptors.put(filename, assetfd);
			}
			catch (IOException e)
			{
				if (showException)
				{
					Log.w(LOG_TAG, "GetAssetFileDescriptor exception---------------------- " + filename);
					e.printStackTrace();
				}
				assetfd = null;
			}
			catch (NullPointerException e)
			{
                Log.e(LOG_TAG, "NullPointerException at GetAssetFileDescriptorByName " + filename + " : " + e.getMessage());
                e.printStackTrace();
	            assetfd = null;
			}
		}
		
		return assetfd;
	}
	
	/**
	 * Always opens a fresh descriptor and overwrites the cached entry for that name, so later
	 * GetAssetFileDescriptorByName calls return this one.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptorForClose(String filename)
	{
		AssetFileDescriptor assetfd = null;
		
		try
		{
			assetfd = GetAssetFileDescriptor(filename, null);
			mAssetsFileDescriptors.put(filename, assetfd);
		}
		catch (IOException e)
		{
			Log.w("gameview", "GetAssetFileDescriptor exception---------------------- " + filename);
			e.printStackTrace();
			assetfd = null;
		}

		return assetfd;
	}
	
	/**
	 * Copies the descriptor, start offset and length so a caller can read the file's byte range,
	 * which for zip or asset entries lies inside a larger file.
	 */
	public AssetsFileDescriptorData GetAssetsFileDescriptorData(String name)
	{
		AssetsFileDescriptorData data = null;
		AssetFileDescriptor assets_fd = GetAssetFileDescriptorByName(name, true);
		if (assets_fd != null)
		{
			data = new AssetsFileDescriptorData();		
			data.FD = assets_fd.getFileDescriptor();
			data.Offset = assets_fd.getStartOffset();
			data.Length = assets_fd.getLength();
		}
		
		return data;
	}

	boolean IsPlatformResourcesAvaible(int[] avaible_platforms, int platform)
	{
		boolean found = false;
		
		for (int i = 0; i < avaible_platforms.length; ++i)
		{
			if (avaible_platforms[i] == platform)
			{
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	String GetDisplayResolutionString()
	{
		return mDisplayResolution;
	}
	
	/**
	 * resolutions holds flat width,height pairs, and resourcesSize uses the same layout, so n
	 * pairs give arrays of n+1 slots. If the display's longer side is below the first listed
	 * width, a dialog finishes the activity and false is returned. Otherwise the size is made
	 * landscape, swapped if portrait is requested, and matched exactly. Example with 800x480 and
	 * 1280x720: a 1920x1080 display fills slot 2, finds no resources for index 2 and falls back to
	 * index 1, so mResolution becomes "1280x720".
	 */
	public boolean SetUpAndCheckResolutions(final Activity activity)
	{
		int[] resolutions = ResValuesManager.getResolutions(mContext);
		int[] resSize = ResValuesManager.getResourcesSize(mContext);
		// Holds 0..n-1 in the first n slots; the extra slot keeps the default 0, so the last index
		// n is never listed as available.
		int[] pfresources = new int[resolutions.length / 2 + 1];
		mResolutions = new Point[resolutions.length / 2 + 1];
		mResSize = new Point[resolutions.length / 2 + 1];

		for (int i = 0; i < resolutions.length / 2; i++)
		{
		    mResolutions[i] = new Point(resolutions[i * 2], resolutions[i * 2 + 1]);
		    mResSize[i] = new Point(resSize[i * 2], resSize[i * 2 + 1]);
			pfresources[i] = i;
		}
		WindowManager wm = activity.getWindowManager();
		Display d = wm.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		if (Math.max(width, height) >= mResolutions[0].x)
		{
            width = Math.max(d.getWidth(), d.getHeight());
            height = Math.min(d.getWidth(), d.getHeight());
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
                int temp = width;
                width = height;
                height = temp;
            }			
			mDisplayResolution = width + "x" + height;
			mPlatformType = -1;
			for (int i = 0; i < mResolutions.length - 1; ++i)
			{
				if (width == mResolutions[i].x && height == mResolutions[i].y)
				{
					mPlatformType = i;
					break;
				}
			}

			if (mPlatformType == -1)
			{
			    // For an unmatched display, the extra slot takes the display size and copies the
			    // resource size of the last listed pair.
			    mPlatformType = mResolutions.length - 1;
			    mResolutions[mPlatformType] = new Point(width, height);
			    mResSize[mPlatformType] = new Point(mResSize[mPlatformType - 1].x, mResSize[mPlatformType - 1].y);
			}

			if (pfresources.length != 0)
			{
				// check platform resources more correctly
				for (int i = mPlatformType; i >= 0; --i)
				{
					if (IsPlatformResourcesAvaible(pfresources, i))
					{
						mPlatformType = i;
						break;
					}
				}	
			}
			else
			{
				mPlatformType = 0;
			}

			String[] urlsResolution = ResValuesManager.getUrlsResolutions(mContext);
			if (urlsResolution != null)
			{
				// Uses the URL resolution at the same index, or the last one when fewer are
				// listed.
				mUrlResolution = (mPlatformType < urlsResolution.length) ? urlsResolution[mPlatformType] : urlsResolution[urlsResolution.length - 1];
			}			
			
			mResolution = mResolutions[mPlatformType].x + "x" + mResolutions[mPlatformType].y;
			Log.w("PackFilesManager", "Platform type=" + mPlatformType + " width=" + mResolutions[mPlatformType].x + " height=" + mResolutions[mPlatformType].y);
		}
		else
		{
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(mContext.getString(R.string.wrong_resolution_message))
                   .setCancelable(false)
                   .setPositiveButton(mContext.getString(R.string.wrong_resolution_button), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int id) {
                           activity.finish();
                      }
                   });
            AlertDialog alert = builder.create();
            alert.show();

            return false;
		}
		return true;
	}

	public int GetTexturesType()
	{
		return mTexturesType;
	}

	public int GetPlatformType()
	{
		return mPlatformType;
	}

    /**
     * Only valid after SetUpAndCheckResolutions, which allocates mResSize and sets mPlatformType.
     */
    Point GetPlatformResourceSize()
    {
        return mResSize[mPlatformType];
    }
}
