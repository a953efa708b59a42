/*
 * Turns one chapter id of one manga into its downloadable resource lists. loadChapter first gets
 * the chapter index and keeps it on the instance. It tries a saved chaporder.dat in the download
 * folder, then the cache folder, then the API, and saves what it fetches. It then finds the
 * chapter entry and checks a static cache shared by all loaders. Only on a cache miss does it
 * request a signed URL, decode the reply and cache the parsed lists. buildUrl and the failover
 * loop read and change PathConfig.currentReqUrl and reqCheckTime.
 */
package cn.elvetro.manga.logic;

import android.os.SystemClock;

import app.cache.PageLoader;
import app.support2.FileUtil;
import app.util.BukaUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterOrderLoader2 {
	/**
	 * Keyed by the text "mangaId - chapterId" and shared by every instance. All access
	 * synchronizes on the map.
	 */
	private static final LruMap<String, ResourceList> cache = new LruMap<String, ResourceList>(50);
	private MangaInfo2 chapterIndex;
	private int mangaId;

	public ChapterOrderLoader2(int mangaId) {
		this.mangaId = mangaId;
	}

	private String buildUrl(int mangaId, int chapterId) {
		synchronized (PathConfig.currentReqUrl) {
			// When the current URL is not the first index URL and more than ten minutes (600000
			// ms) have passed since the last check, the current server resets to reqUrls[0]. When
			// it is that URL, only the check time is refreshed.
			if (!PathConfig.currentReqUrl.equals(PathConfig.indexUrls[0])) {
				long now = SystemClock.elapsedRealtime();
				if (Math.abs(now - PathConfig.reqCheckTime) > 10 * 60 * 1000) {
					PathConfig.reqCheckTime = now;
					PathConfig.currentReqUrl = PathConfig.reqUrls[0];
				}
			} else {
				PathConfig.reqCheckTime = SystemClock.elapsedRealtime();
			}
		}

		// Whole hours of the raw offset, truncated: UTC+8 gives 28800000 / 3600 / 1000 = 8, while
		// +5:30 gives 5.
		long tzro = TimeZone.getDefault().getRawOffset() / 3600 / 1000;
		// The c parameter is the lowercase MD5 of mangaId, chapterId and a salt, joined by commas.
		String data = String.format("%d,%d,%s", mangaId, chapterId, "SIGN_SALT_PLACEHOLDER");
		String url = String.format(
				PathConfig.currentReqUrl + "?mid=%d&cid=%d&c=%s&s=%s&v=1&t=-1&cv=%d&tzro=" + tzro, mangaId, chapterId,
				BukaUtils.md5(data).toLowerCase(), "ao", AppInfo.getVersionCode());
		return url;
	}

	public int getPrevChapterId(int chapterId) {
		if (chapterIndex != null && chapterIndex.chapterLinks != null) {
			// The scan starts at index 1, so the first chapter, an unknown id and a not-yet-loaded
			// index all give -1.
			for (int i = 1; i < chapterIndex.chapterLinks.length; ++i) {
				if (chapterIndex.chapterLinks[i].chapterId == chapterId) {
					return chapterIndex.chapterLinks[i - 1].chapterId;
				}
			}
		}

		return -1;
	}

	public boolean isFirstChapter(int chapterId) {
		return chapterIndex != null && chapterIndex.chapterLinks != null && chapterIndex.chapterLinks.length != 0
				&& chapterIndex.chapterLinks[0].chapterId == chapterId;
	}

	public ChapterResult loadChapter(int chapterId) {
		int mangaId = this.mangaId;
		if (chapterIndex == null || chapterIndex.chapterLinks == null) {
			String bookDir = PathConfig.getDownloadBookDir(mangaId);
			if (bookDir != null && bookDir.length() > 0) {
				String chapOrderFile = bookDir + "chaporder.dat";
				File chapOrderStoreFile = new File(chapOrderFile);
				if (!chapOrderStoreFile.exists()) {
					chapOrderFile = String.format("%s%s", PathConfig.getCacheSubDir(mangaId), "chaporder.dat");
					chapOrderStoreFile = new File(chapOrderFile);
				}

				if (chapOrderStoreFile.exists()) {
					chapterIndex = MangaInfo2.loadFromFile(chapOrderStoreFile.getPath());
				}
			}
		}

		// Reached when no saved file gave links. Only a fetched index that has links is written
		// back.
		if (chapterIndex == null || chapterIndex.chapterLinks == null) {
			MangaApi api = new MangaApi();
			String userToken = null;
			UserManager userManager = UserManager.getInstance();
			if (userManager.isLoginValid()) {
				ComicInfo user = userManager.getUser();
				userToken = user.getToken();
			}

			chapterIndex = api.getComicDetail(mangaId, 0, "", "", userToken);
			if (chapterIndex != null && chapterIndex.chapterLinks != null) {
				MangaInfo2.saveChapterOrder(mangaId, false, chapterIndex);
			}
		}

		ChapterResult chapterResult = new ChapterResult();
		// Status 1 means not loaded. It becomes 0 only on a cache hit or a successful decode.
		chapterResult.status = 1;

		if (chapterIndex == null || chapterIndex.chapterLinks == null) {
			return chapterResult;
		}

		for (MangaInfo2.ChapterLink chapterLink : chapterIndex.chapterLinks) {
			if (chapterLink.chapterId == chapterId) {
				chapterResult.entry = chapterLink;
				break;
			}
		}

		if (chapterResult.entry == null) {
			return chapterResult;
		}

		String url = String.format(Locale.getDefault(), "%d - %d", mangaId, chapterId);
		synchronized (cache) {
			if (cache.containsKey(url)) {
				chapterResult.status = 0;
				chapterResult.detail = cache.get(url);
				return chapterResult;
			}
		}

		String buildUrl = buildUrl(mangaId, chapterId);
		InputStream input = FileUtil.openUrlStream(buildUrl);
		// Failover needs a failed first request and a nonzero account state. Each other server
		// becomes current in turn, and the last one tried stays current even if it failed.
		if (input == null && AccountManager2.getInstance().getState() != 0) {
			String currentUrl = PathConfig.currentReqUrl;
			for (String serverUrl : PathConfig.reqUrls) {
				if (!serverUrl.equals(currentUrl)) {
					synchronized (PathConfig.currentReqUrl) {
						PathConfig.currentReqUrl = serverUrl;
					}

					buildUrl = buildUrl(mangaId, chapterId);
					input = FileUtil.openUrlStream(buildUrl);
					if (input != null) {
						break;
					}
				}
			}
		}

		if (input != null) {
			input = new BufferedInputStream(input);
		}

		ResourceList resourceList = null;
		if (input != null) {
			PageLoader.DecodeResult decodeResult = PageLoader.decodeStream(mangaId, chapterId, input);
			// Any decode type other than 1 leaves resourceList null, so the result keeps status 1.
			if (decodeResult != null && decodeResult.type == 1) {
				JSONObject jsonObj = BukaUtils.parseJsonObject(decodeResult.body);
				if (jsonObj != null) {
					resourceList = new ResourceList();
					resourceList.urls = new HashMap<>();

					// Quality keys are 0, 1 and 2 for res_l, res_h and res_x. Any that are absent
					// are left out of the map.
					JSONObject resObj = BukaUtils.optJsonObject(jsonObj, "res_l");
					if (resObj != null) {
						resourceList.urls.put(0, ResourceList.parseResource(resObj));
					}

					resObj = BukaUtils.optJsonObject(jsonObj, "res_h");
					if (resObj != null) {
						resourceList.urls.put(1, ResourceList.parseResource(resObj));
					}

					resObj = BukaUtils.optJsonObject(jsonObj, "res_x");
					if (resObj != null) {
						resourceList.urls.put(2, ResourceList.parseResource(resObj));
					}

					JSONArray jsonPageUrls = null;
					// Page names come from the decoder's extra text as a JSON array. Bad text
					// leaves files null, and bad elements are skipped.
					if (decodeResult.extra != null) {
						try {
							jsonPageUrls = new JSONArray(decodeResult.extra);
						} catch (JSONException ignored) {
						}
					}

					if (jsonPageUrls != null) {
						resourceList.files = new ArrayList<String>(jsonPageUrls.length());
						for (int i = 0; i < jsonPageUrls.length(); ++i) {
							try {
								String pageUrl = jsonPageUrls.getString(i);
								resourceList.files.add(pageUrl);
							} catch (JSONException ignored) {
							}
						}
					}
				}
			}
		}

		chapterResult.detail = resourceList;
		if (resourceList == null) {
			return chapterResult;
		}

		// Only successes are cached, so a failure is retried on the next call.
		chapterResult.status = 0;
		synchronized (cache) {
			cache.put(url, chapterResult.detail);
		}

		return chapterResult;
	}

	public class ChapterResult {
		public int status;
		public MangaInfo2.ChapterLink entry;
		public ResourceList detail;
	}
}
