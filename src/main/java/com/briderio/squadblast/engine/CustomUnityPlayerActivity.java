/*
 * Chooses the graphics renderer argument for the Unity command line at each launch, and hosts Java
 * entry points that Unity calls for renderer settings, Privonor payments and item consumption,
 * activity results and install-source checks. Renderer state lives in the app's shared
 * preferences: a custom choice, a preferred choice, the renderer queued for the current launch,
 * and a counter of launches not yet confirmed. updateCmdLineWithRendererArgs reads this state
 * together with a per-model asset DB, picks a renderer, raises the counter and commits it before
 * launch. notifyAppStartedSuccessfullyUnity lowers the counter again, so a launch that never
 * reports success pushes the next launch toward a fallback. Each Privonor flow allows one pending
 * listener, which is held under a lock until its result arrives.
 */
package com.briderio.squadblast.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.briderio.squadblast.common_androidlib.R;
import com.privonor.android.inventory.XInventory;
import com.privonor.android.inventory.callback.ConsumeItemCallback;
import com.privonor.android.payments.XPayments;
import com.privonor.android.payments.data.AccessToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomUnityPlayerActivity extends MessagingUnityPlayerActivity {
	private static  final String  LOG_TAG = "CustomUnityPlayerActivity";
	private static  final String  SHARED_PREF_RENDERER_QUEUED = "renderer.queued";
	private static  final String  SHARED_PREF_RENDERER_CUSTOM = "renderer.custom";
	private static  final String  SHARED_PREF_RENDERER_PREFERRED = "renderer.preferred";
	private static  final String  SHARED_PREF_RENDERER_UNSUCCESSFUL_ATTEMPT_COUNT = "renderer.unsuccessful-attempt-count";
	private static  final String  SHARED_PREF_RENDERER_MAX_UNSUCCESSFUL_ATTEMPT_COUNT = "renderer.max-unsuccessful-attempt-count";
	/**
	 * With the default of 1, a single launch that never calls notifyAppStartedSuccessfullyUnity is
	 * enough to trigger the fallback search on the next start.
	 */
	private static  final int     DEFAULT_MAX_UNSUCCESSFUL_ATTEMPT_COUNT = 1;
	private static  final String  DEVICE_DB_FILENAME = "devices.json";
	/**
	 * Request code used both to start the Privonor payment activity and to recognise its result in
	 * onActivityResult.
	 */
	private static  final int     RC_PRIVONOR = 1;
	private static  final String  GOOGLE_PLAY_STORE_PACKAGE_NAME = "com.android.vending";

	private enum RendererType {
		GLES,
		GLES2,
		GLES3,
		GLES31,
		GLES31AEP,
		GLES32,
		Vulkan
	}

	/**
	 * The locks are static, so every instance of this activity shares them, while the listener
	 * fields they guard belong to each instance.
	 */
	static final Object _privonorPaymentListenerLock = new Object();
	static final Object _privonorConsumeListenerLock = new Object();
	private static final Object _activityResultListenerLock = new Object();

	/**
	 * The list order drives two choices: the fallback is the next entry after the failing
	 * renderer, and the last resort is the first supported entry. With the flags as written, only
	 * GLES is enabled.
	 */
	private static final List<RendererInfo> ALL_KNOWN_RENDERERS = Arrays.asList(		// NB: from most preferable to least preferable
		new RendererInfo(RendererType.Vulkan,		"-force-vulkan",		false),		// -> -force-vulkan
		new RendererInfo(RendererType.GLES32,		"-force-gles32",		false),		// -> -force-gles32
		new RendererInfo(RendererType.GLES31AEP,	"-force-gles31aep",		false),		// -> -force-gles31aep
		new RendererInfo(RendererType.GLES31,		"-force-gles31",		false),		// -> -force-gles31
		new RendererInfo(RendererType.GLES3,		"-force-gles30",		false),		// -> -force-gles30 (OpenGL ES 3.0)
		new RendererInfo(RendererType.GLES2,		"-force-gles20",		false),		// -> -force-gles20 (OpenGL ES 2.0)
		new RendererInfo(RendererType.GLES,			"-force-gles",			true)		// -> -force-gles
	);
	/**
	 * Computed once at class load, so enabling a renderer takes a change to the flags in
	 * ALL_KNOWN_RENDERERS.
	 */
	private static final List<RendererInfo> ALL_ENABLED_RENDERERS = ALL_KNOWN_RENDERERS.stream().filter(x -> x.enabled).collect(Collectors.toList());

	/**
	 * Lazily built caches. They are cleared in onDestroy so that a later use rebuilds them from
	 * the current device DB.
	 */
	private List<RendererInfo> _allSupportedRenderers = null;
	private String[] _allSupportedRendererTypeNames = null;
	private DeviceInfo _deviceInfo = null;
	/**
	 * Separates "not loaded yet" from "loaded with no matching entry or failed", so the asset DB
	 * is read at most once until onDestroy resets it.
	 */
	private boolean _deviceInfoInited = false;
	private SharedPreferences _sharedPreferences = null;
	PrivonorPaymentListener _privonorPaymentListener = null;
	PrivonorConsumeListener _privonorConsumeListener = null;
	private ActivityResultListener _activityResultListener = null;

	/**
	 * The preferences file is named after the package and opened in private mode. The instance is
	 * cached, so every renderer setting reads and writes the same file.
	 */
	private Optional<SharedPreferences> getAppSharedPrefs() {
		if (_sharedPreferences == null) {
			Context context = getApplicationContext();
			_sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			if (_sharedPreferences == null)
				Log.e(LOG_TAG, "Failed fetch renderer name due to invalid shared preferences.");
		}
		return Optional.ofNullable(_sharedPreferences);
	}

	/**
	 * Returns empty when the launch counter is still below the limit, meaning no fallback is
	 * needed. Otherwise it always returns a FallbackRenderer, whose inner Optional is empty when
	 * no later renderer exists. For example, a queued renderer with count 1 and max 1 passes the
	 * check (1 is not below 1) and triggers the search.
	 */
	private static Optional<FallbackRenderer> findFirstSuitableFallbackRendererInfo(RendererInfo rendererInfo, int unsuccessfulAttemptCount, int maxUnsuccessfulAttemptCount, List<RendererInfo> renderers) {
		final String rendererTypeName = rendererInfo.type.name();
		if (unsuccessfulAttemptCount < maxUnsuccessfulAttemptCount) {
			Log.d(LOG_TAG, String.format("Not searching for a fallback for '%s' as unsuccessful attempt count hasn't reached its limit (now: %d, max: %d)", rendererTypeName, unsuccessfulAttemptCount, maxUnsuccessfulAttemptCount));
			return Optional.empty();
		}
		// The search runs over the supported list passed in, so a renderer missing from that list
		// has no index and gets no fallback.
		final OptionalInt optionalIndexOfSpecifiedRenderer = IntStream.range(0, renderers.size()).filter(i -> renderers.get(i).type == rendererInfo.type).findFirst();
		final Optional<RendererInfo> maybeFallbackTo = optionalIndexOfSpecifiedRenderer.isPresent() ?
			renderers.stream().skip(optionalIndexOfSpecifiedRenderer.getAsInt() + 1).filter(x -> x.enabled).findFirst() :
			Optional.empty();
		if (maybeFallbackTo.isPresent())
			Log.d(LOG_TAG, String.format("Found a fallback for '%s': '%s'", rendererTypeName, maybeFallbackTo.get().type.name()));
		else
			Log.d(LOG_TAG, String.format("No suitable fallback renderer found for '%s'", rendererTypeName));
		// The outer Optional is present even when nothing was found, which tells the caller to
		// clear the custom renderer instead of keeping it.
		return Optional.of(new FallbackRenderer(maybeFallbackTo));
	}

	/**
	 * Strips every known renderer argument, even disabled ones. Longer arguments are removed first
	 * so that, for example, "-force-gles31aep" is removed whole before "-force-gles31" or
	 * "-force-gles" could match its prefix and leave "aep" or "31aep" behind.
	 */
	private static String removeAllRendererArgsFromCmdLine(String cmdLine) {
		if (cmdLine == null || cmdLine.isEmpty())
			return cmdLine;
		return ALL_KNOWN_RENDERERS.stream()
				.map(x -> x.cmdLineArg)
				.sorted((a, b) -> b.length() - a.length())
				.reduce(cmdLine, (a, b) -> a.replace(b, ""));
	}

	/**
	 * Adds a single space only when both parts are non-empty. For example, ("-a", "-force-gles")
	 * gives "-a -force-gles", and ("", "-force-gles") gives "-force-gles".
	 */
	private static String appendCmdLineArg(String cmdLine, String arg) {
		if (arg == null || arg.isEmpty())
			return cmdLine;
		if (cmdLine == null || cmdLine.isEmpty())
			return arg;
		return cmdLine + " " + arg;
	}

	/**
	 * Decision order: a fallback for the queued renderer if its counter reached the limit, else
	 * the user's custom renderer, else the stored preferred or device-DB preferred renderer, else
	 * the first supported one. The choice is then queued with its counter and written into the
	 * command line.
	 */
	private String updateCmdLineWithRendererArgs(String cmdLine) {
		final Optional<SharedPreferences> maybeSharedPrefs = getAppSharedPrefs();
		// The single editor collects the fallback's custom-renderer change and the queue update,
		// and all of them are committed together further down.
		final Optional<SharedPreferences.Editor> maybeEditor = maybeSharedPrefs.flatMap(x -> Optional.ofNullable(x.edit()));
		final Optional<DeviceInfo> maybeDeviceInfo = getDeviceInfo();
		final List<RendererInfo> renderers = getAllSupportedRenderers();
		Optional<LastQueuedRenderer> maybeLastQueuedRenderer = Optional.empty();
		Optional<RendererInfo> maybeChosenRenderer = Optional.empty();
		if (maybeSharedPrefs.isPresent()) {
			final SharedPreferences sharedPrefs = maybeSharedPrefs.get();

			Log.d(LOG_TAG, String.format("All supported renderers: [%s]", renderers.stream().map(x -> x.type.name()).reduce("", (a, b) -> a + (a.isEmpty() ? "" : ", ") + b)));

			// Firstly, try to fetch the renderer that was queued by the previous session.
			// If it failed to launch too many times, we might need to fallback to a different renderer.
			final int maxUnsuccessfulAttemptCount = Math.max(0, getMaxUnsuccessfulAttemptCount(sharedPrefs));
			Log.d(LOG_TAG, String.format("MaxUnsuccessfulAttemptCount: %d", maxUnsuccessfulAttemptCount));
			// A queued name that is no longer supported, for example one later disabled in the
			// device DB, yields no LastQueuedRenderer, and so no fallback search.
			maybeLastQueuedRenderer = getQueuedRendererInfo(sharedPrefs, renderers).map(x ->
					new LastQueuedRenderer(x, getUnsuccessfulAttemptCount(sharedPrefs)));
			final Optional<FallbackRenderer> maybeFallback = maybeLastQueuedRenderer.flatMap(x ->
				findFirstSuitableFallbackRendererInfo(x.rendererInfo, x.unsuccessfulAttemptCount, maxUnsuccessfulAttemptCount, renderers));
			if (maybeFallback.isPresent()) {
				final Optional<RendererInfo> maybeFallbackRenderer = maybeFallback.get().maybeFallbackTo;
				// Writing the fallback as the custom renderer makes later launches keep it. When
				// no fallback exists, an empty custom value is written, which clears the user's
				// choice.
				maybeEditor.ifPresent(x -> setCustomRendererByTypeNonCommitting(x, maybeFallbackRenderer.map(r -> r.type)));
				maybeChosenRenderer = maybeFallbackRenderer;
			} else {
				// Try to use the custom renderer selected by user.
				// It is the user's duty to reset it, in case the selected renderer is not supported by his device.
				maybeChosenRenderer = getCustomRendererInfo(sharedPrefs, renderers);
				if (maybeChosenRenderer.isPresent())
					Log.d(LOG_TAG, String.format("Using custom renderer: %s", maybeChosenRenderer.get().type.name()));
			}
		}

		// If it doesn't work, fallback to a different renderer specified by the device-specific DB
		if (!maybeChosenRenderer.isPresent()) {
			Log.d(LOG_TAG, "No specific renderer has been requested, trying to deduce one..");

			// Look up the preferred renderer remembered earlier; if one is stored, it is used and the device DB is skipped
			maybeChosenRenderer = maybeSharedPrefs.flatMap(x -> getPreferredRendererInfo(x, renderers));
			if (maybeChosenRenderer.isPresent()) {
				Log.d(LOG_TAG, String.format("Using the stored preferred renderer: %s", maybeChosenRenderer.get().type.name()));
			} else {
				// The device DB entry is keyed by model. The preferred renderer type is used only
				// if it is still in the supported list.
				final Optional<RendererType> maybePreferredRendererType = maybeDeviceInfo.flatMap(x -> x.maybePreferredRendererType);
				if (maybePreferredRendererType.isPresent()) {
					final RendererType rendererType = maybePreferredRendererType.get();
					maybeChosenRenderer = renderers.stream().filter(x -> x.type == rendererType).findFirst();
				}
				maybeChosenRenderer.ifPresent(x -> Log.d(LOG_TAG, String.format("Using a preferred renderer: %s", x.type.name())));
			}

			// If nothing has been chosen yet, then find the first supported renderer
			if (!maybeChosenRenderer.isPresent()) {
				// The supported list keeps the most-preferred-first order, so this picks the best
				// renderer still allowed.
				maybeChosenRenderer = renderers.stream().findFirst();
				if (maybeChosenRenderer.isPresent())
					Log.d(LOG_TAG, String.format("Picked up first supported renderer: %s", maybeChosenRenderer.get().type.name()));
				else
					Log.d(LOG_TAG, "No supported renderers found!");
			}
		}
		final Optional<RendererType> maybeRequestedRendererType = maybeChosenRenderer.map(x -> x.type);
		if (maybeRequestedRendererType.isPresent())
			Log.d(LOG_TAG, String.format("Launching with a renderer: %s", maybeRequestedRendererType.get().name()));

		// Try to queue up the requested renderer for the subsequent launch
		final Optional<LastQueuedRenderer> maybeFinalLastQueuedRenderer = maybeLastQueuedRenderer;
		// Queues the chosen renderer, or an empty name if there is none, and stores its counter.
		// commit writes synchronously, so the raised counter is on disk before Unity starts with
		// that renderer.
		maybeEditor.ifPresent(x -> {
			setQueuedRendererNonCommitting(x, maybeRequestedRendererType);
			// With no renderer chosen, the counter is stored as 0.
			int newUnsuccessfulAttemptCount = 0;
			if (maybeRequestedRendererType.isPresent()) {
				final RendererType requestedRendererType = maybeRequestedRendererType.get();
				final Optional<Integer> maybePreviousUnsuccessfulAttemptCount = maybeFinalLastQueuedRenderer
						.filter(l -> l.rendererInfo.type == requestedRendererType)
						.map(l -> l.unsuccessfulAttemptCount);
				Log.d(LOG_TAG, String.format("Launch renderer %s", maybePreviousUnsuccessfulAttemptCount
								.map(v -> String.format("hasn't changed, using previous unsuccessful attempt count: %s", v))
								.orElse("has changed, resetting unsuccessful attempt count to 0")));
				// The counter continues only when the same renderer is queued again. For example,
				// GLES queued with count 2 and GLES chosen again gives 3; if a different renderer
				// is chosen, the count becomes 1.
				newUnsuccessfulAttemptCount = maybePreviousUnsuccessfulAttemptCount.orElse(0) + 1;
			}
			Log.d(LOG_TAG, String.format("NewUnsuccessfulAttemptCount: %s", newUnsuccessfulAttemptCount));
			setUnsuccessfulAttemptCount(x, newUnsuccessfulAttemptCount);
			x.commit();
			Log.d(LOG_TAG, "Committed shared preferences.");
		});

		// For example, "-force-vulkan" becomes "", and if GLES is chosen the result is
		// "-force-gles". With no choice, the stripped line is returned unchanged.
		final String cmdLineWithoutRenderers = removeAllRendererArgsFromCmdLine(cmdLine);
		final String newCmdLine = maybeChosenRenderer.map(x -> appendCmdLineArg(cmdLineWithoutRenderers, x.cmdLineArg)).orElse(cmdLineWithoutRenderers);
		if (newCmdLine != null)
			Log.i(LOG_TAG, String.format("Launch command-line: '%s'", newCmdLine));
		return newCmdLine;
	}

	/**
	 * Reads the asset DB once and looks up the entry for this device model. Any failure (missing
	 * asset, bad JSON) is caught and leaves no DeviceInfo, and the initialised flag stops it from
	 * retrying.
	 */
	private Optional<DeviceInfo> getDeviceInfo() {
		if (!_deviceInfoInited) {
			_deviceInfoInited = true;

			try {
				Log.d(LOG_TAG, String.format("Device Model: '%s'", Build.MODEL));

				final AssetManager assetManager = getApplicationContext().getAssets();
				// Reads the whole asset as text, joining lines with the platform separator before
				// it is parsed as one JSON object. The reader, and with it the asset, is closed after.
				final String deviceDbJsonString;
				try (BufferedReader deviceDbReader = new BufferedReader(new InputStreamReader(assetManager.open(DEVICE_DB_FILENAME, AssetManager.ACCESS_STREAMING)))) {
					deviceDbJsonString = deviceDbReader.lines().collect(Collectors.joining(System.lineSeparator()));
				}
				final JSONObject deviceDb = new JSONObject(deviceDbJsonString);
				Log.d(LOG_TAG, String.format("Device DB contains %d entr%s", deviceDb.length(), deviceDb.length() > 1 ? "ies" : "y"));

				// Try to locate concrete device by its model.
				JSONObject deviceSettings = null;
				{
					final String deviceModel = Build.MODEL;
					final Iterator<String> candidateDeviceModels = deviceDb.keys();
					while (candidateDeviceModels.hasNext()) {
						final String candidateDeviceModel = candidateDeviceModels.next();
						// Model keys match case-insensitively, and the first key that matches
						// wins. A matching key whose value is not an object leaves deviceSettings
						// null.
						if (candidateDeviceModel.equalsIgnoreCase(deviceModel)) {
							deviceSettings = deviceDb.optJSONObject(candidateDeviceModel);
							break;
						}
					}
					if (deviceSettings != null) {
						Log.d(LOG_TAG, String.format("Found settings for device '%s'..", deviceModel));

						// A missing, unknown or not-enabled name gives no preferred type, because
						// parseUnrestricted only matches enabled renderers.
						final Optional<RendererType> maybePreferredRendererType = RendererTypeUtils.parseUnrestricted(deviceSettings.optString("preferred", ""));
						maybePreferredRendererType.ifPresent(x -> Log.d(LOG_TAG, String.format("Preferred renderer: %s", x.name())));

						HashSet<RendererType> disabledRendererTypes = null;
						{
							// A missing "disabled" array gives an empty set. Entries that do not
							// parse are skipped silently.
							final JSONArray disabledRenderers = deviceSettings.optJSONArray("disabled");
							if (disabledRenderers != null) {
								final int length = disabledRenderers.length();
								disabledRendererTypes = new HashSet<>(length);
								for (int i = 0; i < length; ++i)
									RendererTypeUtils.parseUnrestricted(disabledRenderers.optString(i, "")).ifPresent(disabledRendererTypes::add);
								if (!disabledRendererTypes.isEmpty())
									Log.d(LOG_TAG, String.format("Forcefully disabled renderers: [%s]", disabledRendererTypes.stream().map(Enum::name).reduce("", (a, b) -> !a.isEmpty() ? a + ", " + b : b)));
							} else
								disabledRendererTypes = new HashSet<>();
						}
						_deviceInfo = new DeviceInfo(maybePreferredRendererType, disabledRendererTypes);
					} else
						Log.d(LOG_TAG, String.format("No device settings for '%s'.", deviceModel));
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "Failed to either locate or read device DB!");
			}
		}
		return Optional.ofNullable(_deviceInfo);
	}

	/**
	 * Stores the enum name, or an empty string to clear the setting. Nothing is written until the
	 * caller commits or applies the editor.
	 */
	private static void setCustomRendererByTypeNonCommitting(SharedPreferences.Editor editor, Optional<RendererType> rendererType) {
		editor.putString(SHARED_PREF_RENDERER_CUSTOM, rendererType.map(Enum::name).orElse(""/*empty == none/unset*/));
	}

	/**
	 * Writes only when the requested type differs from the current custom renderer, including the
	 * case where one side is set and the other is not. An unknown or unsupported name parses to
	 * empty and so clears an existing custom renderer.
	 */
	public void setCustomRendererByTypeNameUnity(String rendererTypeName) {
		getAppSharedPrefs().ifPresent(prefs -> Optional.ofNullable(prefs.edit()).ifPresent(editor ->
			Optional.of(RendererTypeUtils.parseUnrestricted(rendererTypeName))
			.filter(typeToSet -> {		// make sure not to set the same custom renderer that has been already set by user
				final Optional<RendererType> currentlySetType = getCustomRendererInfo(prefs, getAllSupportedRenderers()).map(x -> x.type);
				return (currentlySetType.isPresent() != typeToSet.isPresent()) ||		// NB: logical XOR
						(currentlySetType.isPresent() && (currentlySetType.get() != typeToSet.get()));
			}).ifPresent(rendererType -> {
				setCustomRendererByTypeNonCommitting(editor, rendererType);
				// A new choice starts with a counter of 0, so failures of the old renderer do not
				// immediately push the new one to a fallback.
				setUnsuccessfulAttemptCount(editor, 0);		// reset attempt count as we choose a different renderer
				editor.apply();
				if (rendererType.isPresent())
					Log.d(LOG_TAG, String.format("Set custom renderer: '%s' (requested: '%s')", getCustomRendererTypeNameUnity(), rendererTypeName));
				else
					Log.d(LOG_TAG, "Reset custom renderer.");
			})));
	}

	/**
	 * Returns "" when preferences are unavailable or the stored name is no longer supported.
	 */
	public String getCustomRendererTypeNameUnity() {
		return getAppSharedPrefs().flatMap(prefs -> getCustomRendererInfo(prefs, getAllSupportedRenderers()).map(x -> x.type.name())).orElse("");
	}

	private static Optional<RendererInfo> getCustomRendererInfo(SharedPreferences prefs, List<RendererInfo> renderers) {
		return RendererInfo.findBySharedPrefIn(prefs, SHARED_PREF_RENDERER_CUSTOM, renderers);
	}

	/**
	 * The queued value is what updateCmdLineWithRendererArgs wrote at the previous launch.
	 */
	private static Optional<RendererInfo> getQueuedRendererInfo(SharedPreferences prefs, List<RendererInfo> renderers) {
		return RendererInfo.findBySharedPrefIn(prefs, SHARED_PREF_RENDERER_QUEUED, renderers);
	}

	private static void setQueuedRendererNonCommitting(SharedPreferences.Editor editor, Optional<RendererType> rendererType) {
		editor.putString(SHARED_PREF_RENDERER_QUEUED, rendererType.map(Enum::name).orElse(""/*empty == none/undefined/missing*/));
	}

	private static void setMaxUnsuccessfulAttemptCountNonCommitting(SharedPreferences.Editor editor, int maxUnsuccessfulAttemptCount) {
		editor.putInt(SHARED_PREF_RENDERER_MAX_UNSUCCESSFUL_ATTEMPT_COUNT, maxUnsuccessfulAttemptCount);
	}

	/**
	 * The value is stored as given. Negative values are clamped to 0 only when they are read at
	 * launch.
	 */
	public void setMaxUnsuccessfulAttemptCountUnity(int maxUnsuccessfulAttemptCount) {
		getAppSharedPrefs().flatMap(prefs -> Optional.ofNullable(prefs.edit())).ifPresent(x -> {
			setMaxUnsuccessfulAttemptCountNonCommitting(x, maxUnsuccessfulAttemptCount);
			x.apply();
		});
	}

	public void resetMaxUnsuccessfulAttemptCountUnity() {
		setMaxUnsuccessfulAttemptCountUnity(DEFAULT_MAX_UNSUCCESSFUL_ATTEMPT_COUNT);
	}

	private static int getMaxUnsuccessfulAttemptCount(SharedPreferences prefs) {
		return prefs.getInt(SHARED_PREF_RENDERER_MAX_UNSUCCESSFUL_ATTEMPT_COUNT, DEFAULT_MAX_UNSUCCESSFUL_ATTEMPT_COUNT);
	}

	/**
	 * Returns 0, not the default, when the preferences cannot be opened.
	 */
	public int getMaxUnsuccessfulAttemptCountUnity() {
		return getAppSharedPrefs().map(CustomUnityPlayerActivity::getMaxUnsuccessfulAttemptCount).orElse(0);
	}

	private static int getUnsuccessfulAttemptCount(SharedPreferences prefs) {
		return prefs.getInt(SHARED_PREF_RENDERER_UNSUCCESSFUL_ATTEMPT_COUNT, 0);
	}

	private static void setUnsuccessfulAttemptCount(SharedPreferences.Editor editor, int unsuccessfulAttemptCount) {
		editor.putInt(SHARED_PREF_RENDERER_UNSUCCESSFUL_ATTEMPT_COUNT, unsuccessfulAttemptCount);
	}

	/**
	 * Returns the cached array itself, so every caller shares the same instance.
	 */
	public String[] getAllSupportedRendererTypeNamesUnity() {
		if (_allSupportedRendererTypeNames == null)
			_allSupportedRendererTypeNames = getAllSupportedRenderers().stream().map(x -> x.type.name()).toArray(String[]::new);
		return _allSupportedRendererTypeNames;
	}

	/**
	 * Enabled renderers minus those the device DB disables, in list order. The result is cached
	 * for the life of the activity until onDestroy.
	 */
	private List<RendererInfo> getAllSupportedRenderers() {
		if (_allSupportedRenderers == null) {
			// Note: we don't allow the user to use any renderer that has been disabled in the device DB
			final Optional<DeviceInfo> maybeDeviceInfo = getDeviceInfo();
			Stream<RendererInfo> renderers = ALL_ENABLED_RENDERERS.stream();
			if (maybeDeviceInfo.isPresent()) {
				final DeviceInfo deviceInfo = maybeDeviceInfo.get();
				renderers = renderers.filter(x -> deviceInfo.disabledRendererTypes.stream().noneMatch(t -> t == x.type));
			}
			_allSupportedRenderers = renderers.collect(Collectors.toList());
		}
		return _allSupportedRenderers;
	}

	private static Optional<RendererInfo> getPreferredRendererInfo(SharedPreferences prefs, List<RendererInfo> renderers) {
		return RendererInfo.findBySharedPrefIn(prefs, SHARED_PREF_RENDERER_PREFERRED, renderers);
	}

	/**
	 * Names that are not in the supported list are stored as "", which clears the preferred
	 * renderer.
	 */
	public void setPreferredRendererUnity(String rendererTypeName) {
		getAppSharedPrefs().flatMap(prefs -> Optional.ofNullable(prefs.edit())).ifPresent(editor -> {
			final String typeNameToSet = RendererInfo.findByTypeNameIn(rendererTypeName, getAllSupportedRenderers()).map(x -> x.type.name()).orElse("");
			editor.putString(SHARED_PREF_RENDERER_PREFERRED, typeNameToSet);
			editor.apply();
			Log.d(LOG_TAG, String.format("Set preferred renderer: '%s' (requested: '%s')", typeNameToSet, rendererTypeName));
		});
	}

	/**
	 * Called once the game reports a good start. It undoes the increment made before launch, for
	 * example 1 becomes 0, so the renderer is not treated as failing on the next launch.
	 */
	public void notifyAppStartedSuccessfullyUnity() {
		getAppSharedPrefs().ifPresent(prefs -> Optional.ofNullable(prefs.edit()).ifPresent(editor -> {
			final int unsuccessfulAttemptCount = getUnsuccessfulAttemptCount(prefs);
			setUnsuccessfulAttemptCount(editor, getUnsuccessfulAttemptCount(prefs) - 1);
			editor.apply();
			Log.d(LOG_TAG, String.format("Decreased unsuccessful attempt count: %d -> %d", unsuccessfulAttemptCount, unsuccessfulAttemptCount - 1));
		}));
	}

	// ----------------------------------------------

	// Interface is used to forward activity results to Unity
	public interface ActivityResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * The assignment is made under the lock because handleActivityResultToUnity reads the field
	 * under the same lock.
	 */
	public void setActivityResultListener(ActivityResultListener activityResultListener) {
		synchronized (_activityResultListenerLock) {
			_activityResultListener = activityResultListener;
		}
	}

	// ----------------------------------------------

	interface IPrivonorListener {
		void onError(String error);
	}

	// Interface is used to forward asynchronous Privonor payments to Unity
	public interface PrivonorPaymentListener extends IPrivonorListener {
		void onSuccess(String invoiceId);
		void onCanceled();
	}

	/**
	 * Logs each error before passing it to the listener, so every reported error also appears in
	 * the log.
	 */
	static final class PrivonorListenerUtils {
		public static void logAndReportError(IPrivonorListener listener, String errorMessage) {
			Log.e(LOG_TAG, String.format("Privonor: %s.", errorMessage));
			listener.onError(errorMessage);
		}
	}

	/**
	 * Only one payment may be pending. A second call while the listener field is set is rejected
	 * through its own listener, and the field is cleared when the result is handled or when the
	 * activity is destroyed.
	 */
	public void startPrivonorPayment(String paymentToken, boolean isSandbox, PrivonorPaymentListener listener) {
		if (listener == null) {
			Log.e(LOG_TAG, "XPayment requires a valid listener.");
			return;
		}
		if (paymentToken.isEmpty()) {
			PrivonorListenerUtils.logAndReportError(listener, "Payment token is absent");
			return;
		}
		synchronized (_privonorPaymentListenerLock) {
			if (_privonorPaymentListener != null) {
				PrivonorListenerUtils.logAndReportError(listener, "Another payment flow is pending");
				return;
			}
			_privonorPaymentListener = listener;
		}
		// The outcome arrives later through onActivityResult with RC_PRIVONOR and is dispatched to
		// the stored listener.
		startActivityForResult(
				XPayments.createIntentBuilder(this)
						.accessToken(new AccessToken(paymentToken))
						.isSandbox(isSandbox)
						.build(),
				RC_PRIVONOR);
		Log.d(LOG_TAG, String.format("Started a new XPayment flow [isSandbox=%s, requestCode=%d]", isSandbox, RC_PRIVONOR));
	}

	private void handlePrivonorPaymentActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are left to the Unity forwarder only.
		switch (requestCode) {
			case RC_PRIVONOR:
				// ok, let's handle the result further
				break;
			default:
				return;
		}

		Log.d(LOG_TAG, String.format(Locale.getDefault(), "Received Privonor activity result [resultCode=%d intent=%s]", resultCode, data));

		PrivonorPaymentListener xPaymentListener;
		synchronized (_privonorPaymentListenerLock) {
			xPaymentListener = _privonorPaymentListener;
		}
		// Without a pending listener, the result is dropped and nothing is cleared.
		if (xPaymentListener == null)
			return;
		{
			// Maps the result intent to a status. A completed purchase counts as success only when
			// it carries a non-empty invoice ID.
			final XPayments.Result result = XPayments.Result.fromResultIntent(data);
			final XPayments.Status statusCode = result.getStatus();
			Log.d(LOG_TAG, String.format("Privonor purchasing result status code: '%s' [value=%d]", statusCode.name(), statusCode.ordinal()));
			switch (statusCode) {
				case COMPLETED: {
					final String invoiceId = result.getInvoiceId();
					if (invoiceId != null && !invoiceId.isEmpty())
						xPaymentListener.onSuccess(invoiceId);
					else
						PrivonorListenerUtils.logAndReportError(xPaymentListener, "Purchase has been completed, but invoice ID is absent");
				} break;
				case CANCELLED:
					xPaymentListener.onCanceled();
					break;
				case UNKNOWN:
					xPaymentListener.onError("Internal error");
					break;
				default:
					PrivonorListenerUtils.logAndReportError(xPaymentListener, String.format(Locale.getDefault(), "Unhandled internal payment status code: '%s' (value=%d)", statusCode.name(), statusCode.ordinal()));
					break;
			}
		}
		// Cleared after dispatch so that the next startPrivonorPayment call is accepted.
		synchronized (_privonorPaymentListenerLock) {
			_privonorPaymentListener = null;
		}
	}

	/**
	 * Forwards every result, including Privonor ones, to the Unity listener if one is set. The
	 * listener is read under the lock and called outside it.
	 */
	private void handleActivityResultToUnity(int requestCode, int resultCode, Intent data) {
		ActivityResultListener listener;
		synchronized (_activityResultListenerLock) {
			listener = _activityResultListener;
		}
		if (listener != null)
			listener.onActivityResult(requestCode, resultCode, data);
	}

	// ----------------------------------------------

	// Interface is used to forward asynchronous Privonor item consumption to Unity
	public interface PrivonorConsumeListener extends IPrivonorListener {
		void onSuccess();
		void onError(String error);
	}

	/**
	 * Allows one pending consumption at a time, with the same rule as payments. The callback reads
	 * the stored listener rather than the parameter, so clearing the field in onDestroy stops
	 * delivery.
	 */
	public void consumePrivonorItem(String sku, PrivonorConsumeListener listener) {
		if (listener == null) {
			Log.e(LOG_TAG, "A valid listener is required for Privonor item consumption.");
			return;
		}
		if (sku == null || sku.isEmpty()) {
			PrivonorListenerUtils.logAndReportError(listener, "A valid item SKU is required for item consumption");
			return;
		}
		synchronized (_privonorConsumeListenerLock) {
			if (_privonorConsumeListener != null) {
				PrivonorListenerUtils.logAndReportError(listener, "Another item consumption is pending");
				return;
			}
			_privonorConsumeListener = listener;
		}
		Log.d(LOG_TAG, String.format("Starting a Privonor item consumption: sku='%s'", sku));
		// Consumes a quantity of 1 of the SKU. The callback reports to the listener and then
		// clears the field so another consumption can start.
		XInventory.consumeItem(sku, 1L, null, new ConsumeItemCallback() {
			@Override public void onSuccess() {
				PrivonorConsumeListener listener;
				synchronized (_privonorConsumeListenerLock) { listener = _privonorConsumeListener; }
				if (listener != null) {
					listener.onSuccess();
					unassignPrivonorConsumerListenerSafely();
				}
			}
			@Override public void onError(Throwable throwable, String errorMessage) {
				PrivonorConsumeListener listener;
				synchronized (_privonorConsumeListenerLock) { listener = _privonorConsumeListener; }
				if (listener != null) {
					// Try to put something into the error message if it's absent
					{
						// When both parts are empty, the format gives " ()", which is 3 characters
						// long, so the length check below swaps in a generic message.
						final String sm = errorMessage == null ? "" : errorMessage;
						final String em = throwable == null ? "" : throwable.getMessage();
						errorMessage = String.format("%s (%s)", sm, em);
						if (errorMessage.length() <= 3)
							errorMessage = "Internal item consumption error";
					}
					PrivonorListenerUtils.logAndReportError(listener, errorMessage);
					unassignPrivonorConsumerListenerSafely();
				}
			}
		});
	}

	/**
	 * The listener field is cleared under the lock so that it stays consistent with the reads in
	 * the callbacks.
	 */
	void unassignPrivonorConsumerListenerSafely() {
		synchronized (_privonorConsumeListenerLock) {
			_privonorConsumeListener = null;
		}
	}

	// ----------------------------------------------
	// TWA (Trusted Web Activity)

	public boolean isSideLoaded() {
		// Returns false only when the Play Store package is installed and enabled and it is
		// recorded as this app's installer. A missing package makes getApplicationInfo throw,
		// which is caught and treated as side-loaded.
		try {
			final Context ctx = getApplicationContext();
			final PackageManager packageManager = ctx.getPackageManager();
			final boolean availGooglePlayStore = packageManager.getApplicationInfo(GOOGLE_PLAY_STORE_PACKAGE_NAME, 0).enabled;
			return !availGooglePlayStore || !TextUtils.equals(packageManager.getInstallerPackageName(ctx.getPackageName()), GOOGLE_PLAY_STORE_PACKAGE_NAME);
		} catch (Exception e) {
			// Package manager could not find info about this package, or Google Play Store is not installed.
			// Anyway, it's pretty safe to assume that the app is side-loaded.
			return true;
		}
	}

	/**
	 * Returns null when the package manager throws. It may also return null when no installer is
	 * recorded.
	 */
	public String getInstallerPackageName() {
		try {
			final Context ctx = getApplicationContext();
			return ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
		} catch (Exception e) {
			// Package manager could not find info about this package.
			return null;
		}
	}

	/**
	 * The ID comes from the R class of common_androidlib, so that library must supply the
	 * drawable.
	 */
	public int getTWASplashScreenDrawableId() {
		// Note: Make sure to have a 'twa_splash_screen' element in drawables!
		return R.drawable.twa_splash_screen;
	}

	// ----------------------------------------------

	private static final class RendererTypeUtils {
		/**
		 * Matches only enabled renderer types, ignoring case. An empty or unknown name gives
		 * empty.
		 */
		public static Optional<RendererType> parseUnrestricted(String name) {
			return ALL_ENABLED_RENDERERS.stream().filter(x -> compare(x.type, name)).map(x -> x.type).findFirst();
		}
		public static boolean compare(RendererType type, String name) {
			return type.name().equalsIgnoreCase(name);
		}
	}
	/**
	 * Built only when the device DB has an entry for this model. The disabled set is empty, never
	 * null, when the entry has no "disabled" array.
	 */
	private static final class DeviceInfo {
		public final Optional<RendererType> maybePreferredRendererType;
		public final HashSet<RendererType> disabledRendererTypes;
		public DeviceInfo(Optional<RendererType> maybePreferredRendererType, HashSet<RendererType> disabledRendererTypes) {
			this.maybePreferredRendererType = maybePreferredRendererType;
			this.disabledRendererTypes = disabledRendererTypes;
		}
	}
	private static final class RendererInfo {
		public final RendererType type;
		public final String cmdLineArg;
		public final boolean enabled;
		public RendererInfo(RendererType type, String cmdLineArg, boolean enabled) {
			this.type = type;
			this.cmdLineArg = cmdLineArg;
			this.enabled = enabled;
		}
		/**
		 * An empty name is rejected before searching. The search ignores case and covers only the
		 * list passed in, so a name that is not supported gives empty.
		 */
		public static Optional<RendererInfo> findByTypeNameIn(String name, List<RendererInfo> renderers) {
			if (name.isEmpty())
				return Optional.empty();
			return renderers.stream().filter(x -> x.type.name().equalsIgnoreCase(name)).findFirst();
		}
		/**
		 * A missing key is read as "", which findByTypeNameIn treats as no renderer.
		 */
		private static Optional<RendererInfo> findBySharedPrefIn(SharedPreferences prefs, String name, List<RendererInfo> renderers) {
			return findByTypeNameIn(prefs.getString(name, ""/*missing value == none/undefined/empty*/), renderers);
		}
	}
	/**
	 * Holds the renderer queued by the previous launch, together with its counter as read at this
	 * launch.
	 */
	private static final class LastQueuedRenderer {
		public final RendererInfo rendererInfo;
		public final int unsuccessfulAttemptCount;
		public LastQueuedRenderer(RendererInfo rendererInfo, int unsuccessfulAttemptCount) {
			this.rendererInfo = rendererInfo;
			this.unsuccessfulAttemptCount = unsuccessfulAttemptCount;
		}
	}
	/**
	 * Wrapped so that a present result with an empty inner value can mean "limit reached, nothing
	 * to fall back to", which is different from "no fallback needed".
	 */
	private static final class FallbackRenderer {
		public final Optional<RendererInfo> maybeFallbackTo;
		public FallbackRenderer(Optional<RendererInfo> maybeFallbackTo) {
			this.maybeFallbackTo = maybeFallbackTo;
		}
	}

	// ----------------------------------------------

	@Override
	protected String updateUnityCommandLineArguments(String cmdLine) {
		// Renderer selection runs here, and its rewritten line is returned in place of the
		// superclass's processing.
		return updateCmdLineWithRendererArgs(cmdLine);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Privonor handler runs first, and the same result is then also forwarded to Unity.
		handlePrivonorPaymentActivityResult(requestCode, resultCode, data);		// Privonor
		handleActivityResultToUnity(requestCode, resultCode, data);		// forward to Unity
	}

	/**
	 * Clears the caches, the device-DB flag and all listeners, so pending Privonor callbacks no
	 * longer reach a listener.
	 */
	@Override protected void onDestroy () {
		_sharedPreferences = null;
		_allSupportedRenderers = null;
		_allSupportedRendererTypeNames = null;
		_deviceInfo = null;
		_deviceInfoInited = false;
		synchronized (_privonorPaymentListenerLock) {
			_privonorPaymentListener = null;
		}
		synchronized (_privonorConsumeListenerLock) {
			_privonorConsumeListener = null;
		}
		synchronized (_activityResultListenerLock) {
			_activityResultListener = null;
		}
		super.onDestroy();
	}
}
