package love.bandao.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import love.bandao.cn.dao.ConcernedPerson;
import love.bandao.cn.dao.ConcernedPersonDao;
import love.bandao.cn.dao.DaoMaster;
import love.bandao.cn.dao.ServiceForConcernedPerson;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.serverModel.ServerEnum;

/** The rules the start rests on: RequestManager's bodies and errors, ServerEnum, the followed-person store. */
public class StartRulesTest extends ServerTestBase {

	private HttpServer http;
	private int status = 200;
	private String contentType, vcode, body;
	/** What the listener heard: "ok|url|actionId|body" or "error|url|actionId". */
	private String heard;

	@Before
	public void recorder() throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			vcode = ex.getRequestHeaders().getFirst("VCODE");
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			ex.sendResponseHeaders(status, 4);
			ex.getResponseBody().write("done".getBytes());
			ex.close();
		});
		http.start();
	}

	@After
	public void stopRecorder() {
		http.stop(0);
	}

	private String post(RequestMap map, String header) {
		String url = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/index.php?module=x";
		heard = null;
		RequestManager.getInstance().post(url, map, header == null ? null : Collections.singletonMap("VCODE", header),
				new RequestManager.RequestListener() {
					public void onRequest() {
					}

					public void onSuccess(String response, String u, int actionId) {
						heard = "ok|" + u.equals(url) + "|" + actionId + "|" + response;
					}

					public void onError(String errorMsg, String u, int actionId) {
						heard = "error|" + u.equals(url) + "|" + actionId;
					}
				}, 7);
		waitFor(() -> heard != null);
		return heard;
	}

	@Test
	public void formBodyWithHeadersAndTheActionIdBack() {
		RequestMap map = new RequestMap();
		map.put("username", "10001");
		map.put("psw", "a b&中");
		assertEquals("ok|true|7|done", post(map, "abc"));
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", contentType);
		assertEquals("username=10001&psw=a+b%26%E4%B8%AD&", body);
		assertEquals("abc", vcode);
	}

	@Test
	public void aFileMakesItMultipart() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff});
		RequestMap map = new RequestMap();
		map.put("username", "10001");
		map.put("img", photo);
		assertEquals("ok|true|7|done", post(map, null));
		assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
		String b = "--" + contentType.substring(contentType.indexOf('=') + 1);
		assertEquals(b + "\r\nContent-Disposition: form-data; name=\"username\"\r\n\r\n10001\r\n"
				+ b + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"me.png\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n\u0089PNG\u0000\u00ff\r\n" + b + "--\r\n", body);
	}

	@Test
	public void anHttpErrorGoesToOnErrorWithTheActionId() {
		status = 500;
		assertEquals("error|true|7", post(new RequestMap(), null));
	}

	@Test
	public void aListRequestsHttpErrorReachesTheRequestErrorCallback() {
		status = 500;
		heard = null;
		new ServerRequestGetList("http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/index.php?module=x",
				new ServerRequestGetList.BDListListener() {
					public void onSuccess(String response) {
						heard = "ok";
					}

					public void onReturnError(String returnCode, String returnMessage) {
						heard = "return";
					}

					public void onRequestError(VolleyError error) {
						heard = "error";
					}
				});
		waitFor(() -> heard != null);
		assertEquals("error", heard);
	}

	@Test
	public void aLoginReplyThatIsNoJsonLeavesTheUserLoggedOut() {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
		sp.edit().putString("username", "10001").putString("password", "123456").commit();
		String proxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		try {
			MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
			app.onCreate();
			waitFor(() -> body != null);
			idleFor(300);
			assertNull(app.userInfo.getAuth());
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
	}

	@Test
	public void serverEnumNamesAndIndexesAreInverse() {
		for (ServerEnum e : ServerEnum.values()) {
			String[] names = e.toList();
			for (int i = 0; i < names.length; i++) {
				assertEquals(names[i], e.getName(i));
				assertEquals(e + " " + names[i], i, e.getIndexValue(names[i]));
			}
			assertEquals(-1, e.getIndexValue("?"));
		}
		assertArrayEquals(new String[] {"不限制", "有照片"}, ServerEnum.ZHAO_PIAN.toList());
		assertEquals("征友进行中", ServerEnum.ZHEGN_YOU_ZHUANG_TAI.getName(1));
		assertEquals("正在约会中", ServerEnum.ZHEGN_YOU_ZHUANG_TAI.getName(2));
		assertArrayEquals(new String[] {"未婚", "离异", "丧偶"}, ServerEnum.HUN_YIN.toList());
		assertEquals(38, ServerEnum.NIAN_FEN.getIndexValue("1988"));
	}

	@Test
	public void followedPersonIsSavedReplacedAndDeleted() {
		ServiceForConcernedPerson store = ServiceForConcernedPerson.getInstance(RuntimeEnvironment.getApplication());
		store.saveConcernedLists(Arrays.asList(new ConcernedPerson("10002", "女", "35", "硕士", "5000", "青岛", "m2.png"),
				new ConcernedPerson("10003", "女", "33", "大专", "4000", "黄岛", "m3.png")));
		store.saveConcernedPerson(new ConcernedPerson("10002", "女", "36", "硕士", "6000", "青岛", "m2b.png"));
		store.delete("10003");
		// read back through a fresh master on the same file, past the session's cache
		ConcernedPersonDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), MainApplication.DB_NAME, null)
				.getWritableDatabase()).newSession().getConcernedPersonDao();
		ConcernedPerson p = dao.load("10002");
		assertEquals(Arrays.asList("女", "36", "硕士", "6000", "青岛", "m2b.png"),
				Arrays.asList(p.getSex(), p.getAge(), p.getEduc_name(), p.getIncome(), p.getHkcity(), p.getXxphoto()));
		assertNull(dao.load("10003"));
		assertEquals(1, dao.count());
		store.deleteAll();
		assertEquals(0, dao.count());
	}
}
