/*
 * Reads a remote resource over HTTP in byte ranges: callers open a URL to learn its length, open a
 * range, then read from it. Each public method counts itself in a shared busy counter, runs its
 * private counterpart through ThreadUtil, and records when it finished. If a
 * ByteServingProcessorFactory was set before construction, every operation goes to the processor
 * it made. Otherwise GET requests go through one cached HttpClient per URL, carrying headers
 * registered for that URL within the last 30 minutes. A range response flagged by the X-WV-ES
 * header is AES-decrypted before being buffered for reads.
 */
package udk.android.util.http;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import udk.android.code.KeepName;
import udk.android.util.AssignChecker;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;

@KeepName
public class HttpConnectionLegacy implements Serializable {
	
	/** シリアライズバージョンID */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Response header whose value "1" marks a range body as AES-encrypted in 16-byte blocks.
	 */
	private static final String HEADERNAME_WEBVIEW_ENCRYPTED_STREAM = "X-WV-ES";
	
	/**
	 * Shared by all instances but read only in the constructor, so setting it affects only
	 * instances made afterwards.
	 */
	private static ByteServingProcessorFactory bspf;
	
	/**
	 * Headers to send per URL. The registration time is kept in reqTimeMap under the same key, and
	 * both maps are only touched while holding the reqHeaderMap lock.
	 */
	private static Map<String, Map<String, String>> reqHeaderMap = new HashMap<String, Map<String, String>>();
	private static Map<String, Long> reqTimeMap = new HashMap<String, Long>();
	private static boolean working;
	/**
	 * Number of public calls in progress across all instances; working tracks whether it is above
	 * zero.
	 */
	private static int workingCount;
	private static long lastWorked;
	
	/** 接続タイムアウト */
	public static int TIMEOUT = 180000;
	
	/** クライアントキャッシュ */
	private static Map<String, HttpClient> clients = new HashMap<String, HttpClient>();
	
	/** 実データ */
	private byte[] data;
	/**
	 * Index in data of the next byte to hand out; reset to 0 each time a range is opened.
	 */
	private int dataOffset;
	
	/** データ排他ロックオブジェクト */
	private Object dataBufferLock = new Object();
	
	/**
	 * When non-null, open, read and close are delegated to it and data is not used.
	 */
	private ByteServingProcessor bsp;
	
	public HttpConnectionLegacy() {
		if (bspf != null) {
			bsp = bspf.newByteServingProcessor();
		}
	}
	
	/** 実クローズ */
	private void _close() {
		try {
			if (bsp != null) {
				bsp.close();
			} else {
				synchronized (dataBufferLock) {
					// With the buffer gone, reads throw inside _read and return 0 until another
					// range is opened.
					data = null;
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	/** 実オープン */
	private long _open(String urlStr) {
		HttpGet req = null;
		long cl;
		try {
			if (bsp != null) {
				return bsp.open(urlStr);
			}
			req = new HttpGet(urlStr);
			Map<String, String> hmap = getRequestHeadersForUrl(urlStr);
			if (AssignChecker.isAssigned(hmap)) {
				for (String key : hmap.keySet()) {
					req.setHeader(key, hmap.get(key));
				}
			}
			HttpResponse resp = lookupHttpClient(urlStr).execute(req);
			HttpEntity ent = resp.getEntity();
			cl = ent.getContentLength();
			Header hd = resp.getFirstHeader("Accept-Ranges");
			// 範囲リクエスト非対応の場合は負の値で返す
			if (hd == null || !"bytes".equals(hd.getValue())) {
				// Example: a 5000-byte entity without "Accept-Ranges: bytes" is reported as -5000.
				cl *= -1;
			}
			try {
				ent.consumeContent();
			} catch (Throwable e) {
				LogUtil.e(e);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
			if (req != null) {
				req.abort();
			}
			return 0L;
		}
		// Only the length was wanted, so the request is aborted instead of reading the body.
		req.abort();
		return cl;
	}
	
	/** 実オープン */
	private long _open(String urlStr, int start, int end) {
		HttpGet httpget = null;
		try {
			if (bsp == null) {
				httpget = new HttpGet(urlStr);
				httpget.setHeader("Range", "bytes=" + start + "-" + end);
				// Registered headers are set after Range, so a registered Range header would
				// replace this one.
				Map<String, String> hmap = getRequestHeadersForUrl(urlStr);
				if (AssignChecker.isAssigned(hmap)) {
					for (String key : hmap.keySet()) {
						httpget.setHeader(key, hmap.get(key));
					}
				}
				HttpResponse resp = lookupHttpClient(urlStr).execute(httpget);
				HttpEntity ent = resp.getEntity();
					byte[] rd;
					Header hd = resp.getFirstHeader(HEADERNAME_WEBVIEW_ENCRYPTED_STREAM);
					if (hd != null && "1".equals(hd.getValue())) {
						// Example: start 0 and end 99 give len 100, rounded up to lenWithExtra 112
						// because AES/ECB/NoPadding only decrypts whole 16-byte blocks; the
						// decrypted result is then cut back to 100 bytes.
						int len = end - start + 1;
						// AESブロック(16バイト)境界に切り上げた長さ
						int lenWithExtra = len % 16 != 0 ? len / 16 * 16 + 16 : len;
						Header hdContentRange = resp.getFirstHeader("Content-Range");
						// The key source uses the total size after the slash, e.g. "5000" from
						// "bytes 0-99/5000", so every range of one resource shares a key.
						String fullSizeStr = hdContentRange.getValue().substring(hdContentRange.getValue().indexOf("/") + 1);
						String passSource = "wvek" + fullSizeStr;
						MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
						// The 32-byte SHA-256 digest becomes an AES-256 key; getBytes uses the
						// platform default charset.
						byte[] digest = sha256.digest(passSource.getBytes());
						rd = IOUtil.readBytesFromInputStream(ent.getContent());
						rd = decryptRange(rd, digest);
						if (len != lenWithExtra) {
							byte[] realrd = new byte[len];
							System.arraycopy(rd, 0, realrd, 0, realrd.length);
							rd = realrd;
						}
					} else {
						rd = IOUtil.readBytesFromInputStream(ent.getContent());
					}
					// Buffer and offset are replaced together under the lock, so a concurrent read
					// never pairs new data with an old offset.
					synchronized (dataBufferLock) {
						data = rd;
						dataOffset = 0;
					}
					try {
						ent.consumeContent();
					} catch (Throwable e) {
						LogUtil.e(e);
					}
					// For an encrypted range this is len, not the padded length received.
					return rd.length;
			} else {
				return bsp.open(urlStr, start, end);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
			if (httpget != null) {
				httpget.abort();
			}
			// Any failure ends here with 0, including a missing Content-Range header or an
			// encrypted body that is not a multiple of 16 bytes.
			return 0L;
		}
	}
	
	/** 実読み込み */
	private int _read(ByteBuffer buf, int length) {
		int size = 0;
		try {
			if (bsp == null) {
				synchronized (dataBufferLock) {
					int offset = dataOffset;
					// Example: with 100 buffered bytes, offset 90 and length 32, 10 bytes are
					// copied and the next call returns 0.
					int len = Math.min(length, data.length - offset);
					buf.put(data, offset, len);
					dataOffset += len;
					size = len;
				}
			} else {
				size = bsp.readFromOpened(buf, length);
			}
		} catch (Throwable e) {
			// A null buffer (nothing opened) or a ByteBuffer without enough room throws before
			// dataOffset moves; the exception is logged and 0 is returned.
			LogUtil.e(e);
		}
		return size;
	}
	
	/** 実読み込み */
	private int _read(byte[] buffer) {
		int size = 0;
		try {
			if (bsp == null) {
				synchronized (dataBufferLock) {
					int offset = dataOffset;
					// Copies at most buffer.length bytes into the start of buffer; the return
					// value tells how many bytes are valid.
					int len = Math.min(buffer.length, data.length - offset);
					System.arraycopy(data, offset, buffer, 0, len);
					dataOffset += len;
					size = len;
				}
			} else {
				size = bsp.readFromOpened(buffer);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return size;
	}
	
	//指定キーハッシュをAESキーとしてデータを復号する
	private static byte[] decryptRange(byte[] failureData, byte[] keyHash)
		throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
		IllegalBlockSizeException, NoSuchPaddingException{
		// ECB without padding decrypts each 16-byte block on its own, so the input must already be
		// block-aligned.
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		SecretKeySpec aessk = new SecretKeySpec(keyHash, "AES");
		cipher.init(Cipher.DECRYPT_MODE,aessk);
		return cipher.doFinal(failureData);
    }
	
	public static long getLastWorked() {
		return lastWorked;
	}
	
	private static Map<String, String> getRequestHeadersForUrl(String urlStr) {
		synchronized (reqHeaderMap) {
			long t = Long.MAX_VALUE;
			// Each pass scans reqTimeMap for the smallest time. After a removal t is reset so the
			// next pass finds the new oldest entry.
			while (reqHeaderMap.size() > 0) {
				String key = null;
				for (Object str0 : reqTimeMap.keySet()) {
					String str = (String) str0;
					long tt = reqTimeMap.get(str);
					if (tt < t) {
						key = str;
						t = tt;
					}
				}
				// 30分以上経過した登録を古い順に破棄する
				if (t < System.currentTimeMillis() - 1800000) {
					reqHeaderMap.remove(key);
					reqTimeMap.remove(key);
					t = Long.MAX_VALUE;
				} else {
					break;
				}
			}
			// Null when nothing was registered for urlStr or its entry has just expired.
			return reqHeaderMap.get(urlStr);
		}
	}
	
	public static boolean isWorking() {
		return working;
	}
	
	/**
	 * Class-level synchronization keeps concurrent increments and decrements from being lost.
	 */
	private static synchronized void beginWork() {
		workingCount++;
		working = true;
	}
	
	private static synchronized void endWork() {
		workingCount--;
		working = workingCount > 0;
	}
	
	/** クライアントインスタンス検索 */
	private static HttpClient lookupHttpClient(String urlStr) {
		HttpClient cl;
		synchronized (clients) {
			cl = clients.get(urlStr);
		}
		if (cl == null) {
			synchronized (clients) {
				// Checked again under the lock so two threads missing at once still create only
				// one client per URL string.
				cl = clients.get(urlStr);
				if (cl == null) {
					BasicHttpParams params = new BasicHttpParams();
					// TIMEOUT is read only here, so a change applies only to clients created
					// afterwards.
					HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
					HttpConnectionParams.setSoTimeout(params, TIMEOUT);
					clients.put(urlStr, cl = new DefaultHttpClient(params));
				}
			}
		}
		return cl;
	}
	
	public static void registerRequestHeadersForUrl(String urlStr, Map<String, String> reqPrms) {
		synchronized (reqHeaderMap) {
			reqHeaderMap.put(urlStr, reqPrms);
			// Registering a URL again replaces its headers and restarts its 30-minute lifetime.
			reqTimeMap.put(urlStr, System.currentTimeMillis());
		}
	}
	
	/** クライアントインスタンスリリース */
	public static boolean releaseHttpClient(String urlStr) {
		synchronized (clients) {
			// The next request for this URL builds a fresh client with the current TIMEOUT.
			return clients.remove(urlStr) != null;
		}
	}
	
	public static void setByteServingProcessorFactory (ByteServingProcessorFactory factory) {
		bspf = factory;
	}
	
	/**
	 * 現在保持している一時コンテンツを破棄します。
	 */
	@KeepName
	public void close() {
		// beginWork here and endWork in finally keep workingCount balanced even if the work
		// throws.
		beginWork();
		try {
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				public void run() {
					_close();
				}
				
			});
		} finally {
			endWork();
			lastWorked = System.currentTimeMillis();
		}
	}
	
	/**
	 * 指定URLを開き、コンテンツ長を返します。<br>
	 * 範囲指定での読み込みに対応していない場合は負の値を返します。
	 */
	@KeepName
	public long open(final String urlStr) {
		beginWork();
		try {
			// The Runnable stores its result here, and it is read after the ThreadUtil call
			// returns; it starts at 0.
			final StateObject<Long> result = new StateObject<Long>(0L);
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				public void run() {
					result.value = _open(urlStr);
				}
			});
			return result.value;
		} finally {
			endWork();
			lastWorked = System.currentTimeMillis();
		}
	}
	
	/**
	 * 指定URLに対して、ダウンロードする範囲を設定します。<br>
	 * このメソッドをコールした後、read()で読み込みを開始します。
	 */
	@KeepName
	public long open(final String urlStr, final int start, final int end) {
		beginWork();
		try {
			// Yields the buffered byte count, or 0 on failure; the read methods then consume that
			// buffer.
			final StateObject<Long> result = new StateObject<Long>(0L);
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				public void run() {
					result.value = _open(urlStr, start, end);
				}
			});
			return result.value;
		} finally {
			endWork();
			lastWorked = System.currentTimeMillis();
		}
	}
	
	/**
	 * 現在開かれている対象にアクセスし、指定のバイトサイズ分の読み込みを実行します。
	 */
	@KeepName
	public int read(final ByteBuffer buf, final int length) {
		beginWork();
		try {
			// Yields the number of bytes put into buf, or 0 once the buffered range is used up.
			final StateObject<Integer> result = new StateObject<Integer>(0);
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				public void run() {
					result.value = _read(buf, length);
				}
			});
			return result.value;
		} finally {
			endWork();
			lastWorked = System.currentTimeMillis();
		}
	}
	
	/**
	 * 現在開かれている対象にアクセスし、バッファサイズ分の読み込みを実行します。
	 */
	@KeepName
	public int read(final byte[] buffer) {
		beginWork();
		try {
			// Yields the number of valid bytes at the start of buffer.
			final StateObject<Integer> result = new StateObject<Integer>(0);
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				public void run() {
					result.value = _read(buffer);
				}
			});
			return result.value;
		} finally {
			endWork();
			lastWorked = System.currentTimeMillis();
		}
	}
	
}
