package qa.MozaicGO.Android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted preferences. getPrefs() is a SharedPreferences whose keys and values are stored
 * AES-encrypted and Base64-encoded in the private preferences file "secure_prefs". The AES key
 * is derived on the device (PBKDF2 over the device's ANDROID_ID and the package name), so the
 * file cannot be read on another device.
 * <p>
 * A stored key is the key name encrypted with a zero IV, so the same name always maps to the same
 * entry. A stored value is a random IV followed by the encrypted value, prefixed by a letter for
 * its type.
 */
public class CryptoManager {

	private static final String FILE_NAME = "secure_prefs";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static CryptoManager sInstance;

	private final SharedPreferences store;
	private final SecretKey key;
	private final SecurePreferences prefs = new SecurePreferences();
	private final SecureRandom random = new SecureRandom();

	public static synchronized CryptoManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CryptoManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private CryptoManager(Context context) {
		store = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String secret = (androidId == null ? "" : androidId) + context.getPackageName();
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(),
					context.getPackageName().getBytes(UTF8), 1000, 128);
			key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot derive the preferences key", e);
		}
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	private byte[] crypt(int mode, byte[] iv, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key, new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Preferences cipher failed", e);
		}
	}

	private String encryptKey(String name) {
		byte[] enc = crypt(Cipher.ENCRYPT_MODE, new byte[IV_LENGTH], name.getBytes(UTF8));
		return Base64.encodeToString(enc, Base64.NO_WRAP);
	}

	private String decryptKey(String stored) {
		byte[] dec = crypt(Cipher.DECRYPT_MODE, new byte[IV_LENGTH],
				Base64.decode(stored, Base64.NO_WRAP));
		return new String(dec, UTF8);
	}

	private String encryptValue(char type, String text) {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		byte[] enc = crypt(Cipher.ENCRYPT_MODE, iv, (type + text).getBytes(UTF8));
		byte[] out = new byte[IV_LENGTH + enc.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * Returns the value as the type it was put with: String, Integer, Long, Float, Boolean or
	 * Set of String.
	 */
	private Object decryptValue(String stored) {
		byte[] in = Base64.decode(stored, Base64.NO_WRAP);
		byte[] iv = new byte[IV_LENGTH];
		byte[] enc = new byte[in.length - IV_LENGTH];
		System.arraycopy(in, 0, iv, 0, IV_LENGTH);
		System.arraycopy(in, IV_LENGTH, enc, 0, enc.length);
		String plain = new String(crypt(Cipher.DECRYPT_MODE, iv, enc), UTF8);
		String text = plain.substring(1);
		switch (plain.charAt(0)) {
		case 'i':
			return Integer.valueOf(text);
		case 'l':
			return Long.valueOf(text);
		case 'f':
			return Float.valueOf(text);
		case 'b':
			return Boolean.valueOf(text);
		case 'z':
			Set<String> set = new HashSet<String>();
			if (text.length() > 0) {
				for (String item : text.split(",")) {
					set.add(new String(Base64.decode(item, Base64.NO_WRAP), UTF8));
				}
			}
			return set;
		default:
			return text;
		}
	}

	private Object read(String name) {
		String stored = store.getString(encryptKey(name), null);
		return stored == null ? null : decryptValue(stored);
	}

	private class SecurePreferences implements SharedPreferences {

		private final Map<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener> listeners =
				new HashMap<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener>();

		@Override
		public Map<String, ?> getAll() {
			Map<String, Object> all = new HashMap<String, Object>();
			for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
				all.put(decryptKey(entry.getKey()), decryptValue((String) entry.getValue()));
			}
			return all;
		}

		@Override
		public String getString(String name, String defValue) {
			Object v = read(name);
			return v == null ? defValue : (String) v;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Set<String> getStringSet(String name, Set<String> defValues) {
			Object v = read(name);
			return v == null ? defValues : (Set<String>) v;
		}

		@Override
		public int getInt(String name, int defValue) {
			Object v = read(name);
			return v == null ? defValue : (Integer) v;
		}

		@Override
		public long getLong(String name, long defValue) {
			Object v = read(name);
			return v == null ? defValue : (Long) v;
		}

		@Override
		public float getFloat(String name, float defValue) {
			Object v = read(name);
			return v == null ? defValue : (Float) v;
		}

		@Override
		public boolean getBoolean(String name, boolean defValue) {
			Object v = read(name);
			return v == null ? defValue : (Boolean) v;
		}

		@Override
		public boolean contains(String name) {
			return store.contains(encryptKey(name));
		}

		@Override
		public Editor edit() {
			return new SecureEditor(store.edit());
		}

		/**
		 * The listener is told the plain key name and gets these preferences as the source. A
		 * clear() reports a null key, as the platform does.
		 */
		@Override
		public void registerOnSharedPreferenceChangeListener(
				final OnSharedPreferenceChangeListener listener) {
			OnSharedPreferenceChangeListener wrapper = new OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sp, String storedKey) {
					listener.onSharedPreferenceChanged(SecurePreferences.this,
							storedKey == null ? null : decryptKey(storedKey));
				}
			};
			synchronized (listeners) {
				if (listeners.containsKey(listener)) {
					return;
				}
				listeners.put(listener, wrapper);
			}
			store.registerOnSharedPreferenceChangeListener(wrapper);
		}

		@Override
		public void unregisterOnSharedPreferenceChangeListener(
				OnSharedPreferenceChangeListener listener) {
			OnSharedPreferenceChangeListener wrapper;
			synchronized (listeners) {
				wrapper = listeners.remove(listener);
			}
			if (wrapper != null) {
				store.unregisterOnSharedPreferenceChangeListener(wrapper);
			}
		}
	}

	private class SecureEditor implements SharedPreferences.Editor {

		private final SharedPreferences.Editor editor;

		SecureEditor(SharedPreferences.Editor editor) {
			this.editor = editor;
		}

		private SharedPreferences.Editor put(String name, char type, String text) {
			editor.putString(encryptKey(name), encryptValue(type, text));
			return this;
		}

		/**
		 * A null value removes the key, as with plain SharedPreferences.
		 */
		@Override
		public SharedPreferences.Editor putString(String name, String value) {
			return value == null ? remove(name) : put(name, 's', value);
		}

		@Override
		public SharedPreferences.Editor putStringSet(String name, Set<String> values) {
			if (values == null) {
				return remove(name);
			}
			StringBuilder text = new StringBuilder();
			for (String item : values) {
				if (text.length() > 0) {
					text.append(',');
				}
				text.append(Base64.encodeToString(item.getBytes(UTF8), Base64.NO_WRAP));
			}
			return put(name, 'z', text.toString());
		}

		@Override
		public SharedPreferences.Editor putInt(String name, int value) {
			return put(name, 'i', String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor putLong(String name, long value) {
			return put(name, 'l', String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor putFloat(String name, float value) {
			return put(name, 'f', String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor putBoolean(String name, boolean value) {
			return put(name, 'b', String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor remove(String name) {
			editor.remove(encryptKey(name));
			return this;
		}

		@Override
		public SharedPreferences.Editor clear() {
			editor.clear();
			return this;
		}

		@Override
		public boolean commit() {
			return editor.commit();
		}

		@Override
		public void apply() {
			editor.apply();
		}
	}
}
