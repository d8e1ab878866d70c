/*
 * Describes an image or video to load as an immutable URI under a custom scheme. The URI path
 * gives the source kind (url, asset or thumbnail) and each option is a query parameter. Factory
 * methods add only the parameters that are set, so getters return null or defaults for the rest.
 * getUriKey hashes the whole URI into an MD5 hex key. cacheKey hashes only the fields that decide
 * the decoded content for url and asset requests.
 */
package app.imageloader;

import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;

import java.security.MessageDigest;

public class ImageRequest {

	/**
	 * Maps the URI path to a type code: url is 1, asset 2, thumbnail 3, and anything else NO_MATCH
	 * (-1). cacheKey and getMatchType depend on these codes.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.teltario.themeapp", "url", 1);
		uriMatcher.addURI("com.teltario.themeapp", "asset", 2);
		uriMatcher.addURI("com.teltario.themeapp", "thumbnail", 3);
	}

	public static ImageRequest createAsset(String pkgName, String assetPath, Size size, String colorRes, boolean blur){
		final Uri.Builder builder = createBuilder();
		builder.path("asset");
		if(!TextUtils.isEmpty(pkgName)) builder.appendQueryParameter("data_pkg_name", pkgName);
		if(!TextUtils.isEmpty(assetPath)) builder.appendQueryParameter("data_path", assetPath);
		// Width and height are added separately and only when positive. A Size of 0 x 200 stores
		// only data_y, and getSize reads it back as 0 x 200.
		if(size != null && size.getWidth() > 0) builder.appendQueryParameter("data_x", String.valueOf(size.getWidth()));
		if(size != null && size.getHeight() > 0) builder.appendQueryParameter("data_y", String.valueOf(size.getHeight()));
		if(colorRes != null) builder.appendQueryParameter("color_res", colorRes);
		// blur is always written, as true or false, so two requests that differ only in blur have
		// different URIs and URI keys.
		builder.appendQueryParameter("blur", String.valueOf(blur));
		return new ImageRequest(builder.build());
	}

	/**
	 * Carries a version name instead of size and blur. cacheKey folds the version into the asset
	 * key, so a new version gets a new entry.
	 */
	public static ImageRequest createVersionedAsset(String pkgName, String assetPath, String versionName, String colorRes){
		final Uri.Builder builder = createBuilder();
		builder.path("asset");
		if(!TextUtils.isEmpty(pkgName)) builder.appendQueryParameter("data_pkg_name", pkgName);
		if(!TextUtils.isEmpty(assetPath)) builder.appendQueryParameter("data_path", assetPath);
		if(!TextUtils.isEmpty(versionName)) builder.appendQueryParameter("data_version", versionName);
		if(colorRes != null) builder.appendQueryParameter("color_res", colorRes);
		return new ImageRequest(builder.build());
	}

	public static ImageRequest createUrl(String urlPath, Size size, String colorRes, boolean blur){
		final Uri.Builder builder = createBuilder();
		builder.path("url");
		if(!TextUtils.isEmpty(urlPath)) builder.appendQueryParameter("data_path", urlPath);
		if(size != null && size.getWidth() > 0) builder.appendQueryParameter("data_x", String.valueOf(size.getWidth()));
		if(size != null && size.getHeight() > 0) builder.appendQueryParameter("data_y", String.valueOf(size.getHeight()));
		if(colorRes != null) builder.appendQueryParameter("color_res", colorRes);
		builder.appendQueryParameter("blur", String.valueOf(blur));
		return new ImageRequest(builder.build());
	}

	public static ImageRequest createUrlWithColor(String urlPath, String colorRes){
		final Uri.Builder builder = createBuilder();
		builder.path("url");
		if(!TextUtils.isEmpty(urlPath)) builder.appendQueryParameter("data_path", urlPath);
		if(colorRes != null) builder.appendQueryParameter("color_res", colorRes);
		return new ImageRequest(builder.build());
	}

	public static ImageRequest createThumbnail(String pkgName, String assetPath, Size size, String colorRes){
		final Uri.Builder builder = createBuilder();
		builder.path("thumbnail");
		if(!TextUtils.isEmpty(pkgName)) builder.appendQueryParameter("data_pkg_name", pkgName);
		if(!TextUtils.isEmpty(assetPath)) builder.appendQueryParameter("data_path", assetPath);
		if(size != null && size.getWidth() > 0) builder.appendQueryParameter("data_x", String.valueOf(size.getWidth()));
		if(size != null && size.getHeight() > 0) builder.appendQueryParameter("data_y", String.valueOf(size.getHeight()));
		if(colorRes != null) builder.appendQueryParameter("color_res", colorRes);
		return new ImageRequest(builder.build());
	}

	private static Uri.Builder createBuilder(){
		final Uri.Builder builder = new Uri.Builder();
		builder.scheme("theme_content");
		builder.authority("com.teltario.themeapp");
		return builder;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and writes each digest byte as two
	 * lowercase hex digits, 32 characters in all; the zero pad turns byte 0x0A into 0a. If MD5 is
	 * unavailable, it falls back to the hex of hashCode.
	 */
	private String md5Hex(String name){
		try{
			final StringBuilder builder = new StringBuilder();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(name.getBytes());
			byte[] md5 = md.digest();
			for (byte b : md5) {
				String h = Integer.toHexString(0xFF & b);
				if (h.length() == 1) builder.append('0');
				builder.append(h);
			}
			return builder.toString();
		} catch (Exception e){
			return Integer.toHexString(name.hashCode());
		}
	}

	String cacheKey(){
		switch (uriMatcher.match(uri)) {
			case 1: // url
				// The url key is the path, plus _blur when blurred, so size and color are ignored.
				// Two url requests for the same path at different sizes share a key.
				return md5Hex(isBlur() ? getDataPath() + "_blur" : getDataPath());
			case 2: // asset
				// Asset keys join package, version and path. A request without a version
				// contributes the text null: package p and path img.png give p/nullimg.png.
				return md5Hex(getPackageName()+"/"+getVersion()+
						(isBlur() ? getDataPath() + "_blur" : getDataPath()));
			default:
				// Thumbnails and unmatched paths hash the full URI, so every parameter, size
				// included, changes the key.
				return md5Hex(this.uri.toString());
		}
	}

	String getColorRes(){
		return uri.getQueryParameter("color_res");
	}

	String getPackageName(){
		return uri.getQueryParameter("data_pkg_name");
	}

	String getDataPath(){
		return uri.getQueryParameter("data_path");
	}

	Size getSize(){
		try {
			String width = uri.getQueryParameter("data_x");
			String height = uri.getQueryParameter("data_y");
			// A missing dimension becomes 0. A non-numeric value makes both dimensions 0, since
			// the whole Size falls back.
			return new Size(width == null ? 0 : Integer.parseInt(width), height == null ? 0 : Integer.parseInt(height));
		} catch (Exception e){
			return new Size(0, 0);
		}
	}

	int getMatchType(){
		return uriMatcher.match(uri);
	}

	String getVersion(){
		return uri.getQueryParameter("data_version");
	}

	boolean isBlur(){
		try {
			String blur = uri.getQueryParameter("blur");
			// Only the text true, in any letter case, counts as blurred; a missing or other value
			// gives false.
			return (blur != null && Boolean.parseBoolean(blur));
		} catch (Exception e){
			return false;
		}
	}

	/**
	 * Needs a data path; a package name is needed only when the URI path is "asset".
	 */
	boolean isValid(){
		// For example, a thumbnail with a data path and no package passes, but an asset request
		// with the same fields fails.
		return (!TextUtils.isEmpty(getDataPath()) &&
				(!TextUtils.isEmpty(getPackageName()) || getMatchType() != 2));
	}

	String getUriKey(){
		return md5Hex(uri.toString());
	}

	private final Uri uri;
	ImageRequest(Uri uri){this.uri = uri;}
}
