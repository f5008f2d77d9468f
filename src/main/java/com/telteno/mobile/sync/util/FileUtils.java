/*
 * Static helpers that turn sizes and durations into localized strings and take apart server paths:
 * device paths under /me/files/devices/, collaboration paths such as /collab:id and
 * /collaborations/id, and file names and extensions. Each size formatter first sets the shared
 * unit fields from a resource flag that picks decimal or binary units. The path predicates match
 * whole strings by regular expression and return false for null, and the id getters rely on that
 * check before they cut the string.
 */
package com.telteno.mobile.sync.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.telteno.mobile.sync.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Some utility methods
 *
 */
public abstract class FileUtils {
	/**
	 * These are set by initUnits on each size-format call and stay 0 until the first such call.
	 */
	public static int GIGA_UNIT;
	public static int MEGA_UNIT;
	public static int KILO_UNIT;

	private static void initUnits(final Context context) {
		// The flag picks decimal or binary units, so one GIGA_UNIT is 1,000,000,000 or
		// 1,073,741,824.
		if (context.getResources().getBoolean(R.bool.BOOL_USE_BASE_TEN_QUOTA_UNITS)) {
			GIGA_UNIT = 1000000000;
			MEGA_UNIT = 1000000;
			KILO_UNIT = 1000;
		} else {
			GIGA_UNIT = 1 << 30;
			MEGA_UNIT = 1 << 20;
			KILO_UNIT = 1 << 10;
		}
	}
	
	/**
	 * Splits the seconds into hours, minutes and rounded seconds, then picks the shortest format
	 * whose top unit is not zero; for example, 3725.6 s gives 1 h, 2 min, 6 s.
	 */
	public static String formatDuration(final Context context, final double durationInSeconds) {
		double tempDuration = durationInSeconds;
		int hours = 0;
		int minutes = 0;
		long seconds = 0;

		if (tempDuration >= 3600) {
			// The cast applies to tempDuration before the division, so this is integer division:
			// 3725.6 becomes 3725, and 3725 / 3600 gives 1.
			hours = (int) tempDuration / 3600;
			tempDuration %= 3600;
		}

		if (tempDuration >= 60) {
			minutes = (int) tempDuration / 60;
			tempDuration %= 60;
		}

		seconds = Math.round(tempDuration);

		if (hours != 0)
			return context.getString(R.string.DURATION_HOURS_MINUTES_SECONDS, hours, minutes,
					seconds);
		if (minutes != 0)
			return context.getString(R.string.DURATION_MINUTES_SECONDS, minutes, seconds);
		
		return context.getString(R.string.DURATION_SECONDS, seconds);
	}

	/**
	 * Divides by KILO_UNIT until the value is below 900 or the unit is gigabytes. Bytes get no
	 * decimals and larger units get exactly one; with binary units, 1,500,000 becomes 1464.8 and
	 * then 1.4 MB. A null or negative size gives SIZE_NOT_AVAILABLE.
	 */
	public static String formatSize(final Context context, final Long size) {
		initUnits(context);
		String result;

		if (size != null && size >= 0) {
			int[] sizeFormat = {R.string.SIZE_BYTES, R.string.SIZE_KILOBYTES, R.string.SIZE_MEGABYTES, R.string.SIZE_GIGABYTES};

			double calculatedSize = size;
			NumberFormat nf = NumberFormat.getInstance();

			int i = 0;
			// The 900 threshold moves to the next unit early, so with binary units 950 bytes shows
			// as 0.9 KB.
			while (calculatedSize >= 900 && i < sizeFormat.length - 1) {
				calculatedSize /= KILO_UNIT;
				i++;
			}

			int fractionDigits = (i == 0) ? 0 : 1;
			nf.setMaximumFractionDigits(fractionDigits);
			nf.setMinimumFractionDigits(fractionDigits);

			result = String.format(context.getString(sizeFormat[i]),
					nf.format(calculatedSize));
		} else {
			result = context.getString(R.string.SIZE_NOT_AVAILABLE);
		}

		return result;
	}

	/**
	 * Always shows gigabytes with the caller's format; a null or negative size shows as zero
	 * gigabytes, not as unavailable.
	 */
	public static String formatGigabytes(final Context context, final Long size,
			final DecimalFormat decimalFormat) {
		initUnits(context);
		String result;

		if (size != null && size >= 0) {
			double calculatedSize = (double) size / (double) GIGA_UNIT;
			result = String.format(context.getString(R.string.SIZE_GIGABYTES),
					decimalFormat.format(calculatedSize));
		} else {
			result = String.format(context.getString(R.string.SIZE_GIGABYTES),
					decimalFormat.format(0));
		}

		return result;
	}
	
	/**
	 * Exactly one file uses the singular label, and any other count, zero included, uses the
	 * counted label; the size in parentheses is added only for a positive count.
	 */
	public static String formatFileCountAndSize(Activity activity, int files, long largeSizeInBytes) {
		StringBuilder str = new StringBuilder();
		
		if (files == 1) {
			str.append(activity.getString(R.string.ONE_FILE_LABEL));
		} else {
			str.append(activity.getString(R.string.NUMBER_OF_FILES_LABEL, files));
		}

		if (files > 0) {
			str.append(" (");
			str.append(formatSize(activity, largeSizeInBytes));
			str.append(")");
		}
		
		return str.toString();
	}

	public static boolean isEmpty(final String str) {
		return str == null || str.trim().length() == 0;
	}

	public static String nullToEmpty(final String str) {
		return str == null ? "" : str;
	}

	/**
	 * Drops the last segment; path must not be null. A /collab:id/files parent is cut back to
	 * /collab:id, so /collab:x/files/a gives /collab:x. A result that is not absolute or ends in a
	 * slash becomes empty, so /a gives an empty string.
	 */
	public static String getParentPath(final String path) {
		String parentPath;
		final String[] pathSegments = path.split("/");
		final ArrayList<String> tempParentParts = new ArrayList<String>();

		for (int i = 0; i < pathSegments.length - 1; i++) {
			tempParentParts.add(pathSegments[i]);
		}
		parentPath = TextUtils.join("/", tempParentParts);
		if (isCollabFilesRoot(parentPath)) {
			parentPath = parentPath.substring(0, parentPath.length() - 6);
		}

		if (!parentPath.startsWith("/") || parentPath.endsWith("/")) {
			parentPath = "";
		}

		return parentPath;
	}

	/**
	 * Returns the first devices/name piece anywhere in the path, such as devices/DEVICE01, or an
	 * empty string if there is none.
	 */
	public static String extractDevicesSegment(final String path) {
		final Pattern pattern = Pattern.compile("(devices/[^/]+)");
		final Matcher matcher = pattern.matcher(path);
		if (matcher.find()) {
			return matcher.group(1);
		}

		return "";
	}

	private static final int PREFIX_LENGTH = "/me/files/devices/".length();

	/**
	 * Returns the path of the parameter disregarding the permalink root. The example below should
	 * clarify this:
	 * 
	 * For the path parameter: /me/files/devices/DEVICE01/folder/test returns: /folder/test
	 */
	public static String getDevicePath(final String path) {
		String result = null;
		if (path != null && path.startsWith("/me/files/devices/")) {
			// The slash after the device name is searched for; /me/files/devices/DEVICE01 has
			// none, so the result stays null.
			final int endIndex = path.indexOf('/', PREFIX_LENGTH);
			if (endIndex > 0) {
				result = path.substring(endIndex);
			}
		}

		return result;
	}

	/**
	 * True below the root and the files folder only; for example, /collab:x/files/doc is true,
	 * while /collab:x and /collab:x/files are false.
	 */
	public static boolean isCollabSubpath(final String path) {
		return isCollabPath(path) && !isCollabRoot(path) && !isCollabFilesRoot(path);
	}

	public static boolean isCollabPath(final String path) {
		return path != null && path.matches("/collab:.*");
	}

	private static boolean isCollabFilesRoot(final String path) {
		return path != null && path.matches("/collab:([^/]*)/files");
	}

	public static boolean isCollabRoot(final String path) {
		return path != null && path.matches("/collab:([^/]*)");
	}

	public static boolean isCollabIdOnly(final String path) {
		return path != null && path.matches("collab:([^/]*)");
	}

	public static boolean isCollaborationPath(final String path) {
		return path != null && path.matches("/collaborations/([^/]*)");
	}

	public static boolean isParticipantPath(final String path) {
		return path != null && path.matches("/collaborations/([^/]*)/participants/([^/]*)");
	}

	/**
	 * The pattern ensures that the id holds no slash, but the id may be empty.
	 */
	public static String getCollaborationId(final String path) {
		String result = null;
		if (isCollaborationPath(path)) {
			final int prefixLength = "/collaborations/".length();
			result = path.substring(prefixLength);
		}

		return result;
	}

	public static String getCollaborationIdOfParticipant(final String path) {
		String result = null;
		if (isParticipantPath(path)) {
			final Pattern pattern = Pattern.compile("/collaborations/([^/]*)/participants/([^/]*)");
			final Matcher matcher = pattern.matcher(path);
			// find() succeeds because isParticipantPath has already matched this same pattern;
			// group 1 holds the collaboration id.
			matcher.find();
			final Integer collaborationIdGroupId = 1;
			result = matcher.group(collaborationIdGroupId);
		}
		return result;
	}

	public static String getParticipantId(final String path) {
		String result = null;
		if (isParticipantPath(path)) {
			final Pattern pattern = Pattern.compile("/collaborations/([^/]*)/participants/([^/]*)");
			final Matcher matcher = pattern.matcher(path);
			matcher.find();
			final Integer participantIdGroupId = 2;
			result = matcher.group(participantIdGroupId);
		}
		return result;
	}

	public static String getCollabId(final String path) {
		String result = null;
		if (isCollabIdOnly(path)) {
			final int prefixLength = "collab:".length();
			result = path.substring(prefixLength);
		}

		return result;
	}

	/**
	 * Walks up through parents to /collab:id and returns the id; /collab:x/files/a/b goes to
	 * /collab:x/files/a, then /collab:x, and returns x.
	 */
	public static String getCollabRoot(String path) {
		String result = null;
		if (isCollabPath(path)) {
			// This ends when repeated getParentPath calls reach a "/collab:x" path; a parent of
			// "" never matches, so null is returned then.
			while (!FileUtils.isCollabRoot(path)) {
				path = FileUtils.getParentPath(path);
				if (path.isEmpty()) {
					return result;
				}
			}

			final int prefixLength = "/collab:".length();
			result = path.substring(prefixLength);
		}

		return result;
	}

	/**
	 * A path with no slash is returned whole, a trailing slash gives an empty string, and null
	 * gives an empty string.
	 */
	public static String getFileName(final String path) {
		String result = "";
		if (path != null) {
			final int endIndex = path.lastIndexOf("/");
			if (endIndex < 0)
				return path;

			result = path.substring(endIndex + 1);
		}

		return result;
	}
	
	public static String stripLineBreaks(final String text) {
		return text.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "");
	}
	
	/**
	 * Returns the input data with glob characters escaped
	 *
	 * "*" -> "[*]"
	 * "?" -> "[?]"
	 * "$" -> "[$]"
	 * "[" -> "[[]"
	 * "]" -> "[]]"
	 */
	public static String escapeGlob(String data) {
		return data.replaceAll("([\\*\\?\\[\\]\\$])" , "[$1]");
	}

	/**
	 * Remove extension from the file name
	 */
	public static String removeExtension(String fileName) {
		// Cuts at the last dot, so archive.tar.gz gives archive.tar and .profile gives an empty
		// string.
		if (fileName.lastIndexOf(".") != -1)
		{
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}
		return fileName;
	}

	/**
	 * Return last extension found in the file name, or empty string if no extension can be fetched from the name
	 */
	public static String getExtension(final String fileName) {
		final int lastDotIndex = fileName.lastIndexOf(".");
		// A trailing dot gives an empty string, the same as no dot at all.
		if (lastDotIndex == -1 || lastDotIndex == fileName.length() - 1) {
			return "";
		}

		return fileName.substring(lastDotIndex + 1);
	}

	public static String urlEncode(final String uriPart) {
		String result = null;
		try {
			// Uses form encoding with the default charset, so spaces become '+'; the result stays
			// null only if the encoding error is raised.
			result = URLEncoder.encode(uriPart, Charset.defaultCharset().name());
		} catch (final UnsupportedEncodingException e) {
			/* Sane earth always supports default charset */
		}

		return result;
	}
	public static String appendButtonRole(final String originalValue, final Context context, final boolean hasButtonRole) {
		String result = originalValue;

		// The button label is added when the caller reports no button role, and on any release
		// before Jelly Bean whatever the flag says.
		if (!hasButtonRole || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			result = result + context.getString(R.string.ANDROID_ACCESSIBILITY_TRAIT_BUTTON);
		}

		return result;
	}
}
