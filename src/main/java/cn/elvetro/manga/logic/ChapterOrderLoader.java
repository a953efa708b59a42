/*
 * Loads a book's chapter list on a pool thread in two stages: a saved copy from disk is published
 * first through onOrderUpdate, and then, when online, a fresh copy is fetched from the server and
 * compared with the saved one. onPreExecute has to run first, because it sets the offline flag
 * from the network type (0 means offline) and fires onLoadStart. onPostExecute reports only the
 * server result through onOrderLoaded, with fromServer carrying whether the fetched list differs
 * from the saved copy.
 */
package cn.elvetro.manga.logic;

import app.support2.ThreadPoolTask;

/**
 * 章节列表加载器
 *
 */
public class ChapterOrderLoader extends ThreadPoolTask<Void, MangaInfo2,Object> {
	//默认加载模式标志
	public final static int DEFAULT_MODE = 0;

	//结果监听
	public interface ChapterOrderListener{
		public void onLoadStart();
		public void onOrderUpdate(MangaInfo2 mi,boolean fromServer);//用户使用缓存过程中
		public void onOrderLoaded(MangaInfo2 mi,boolean fromServer);//用户使用缓存后来自服务端
	}

	private int bookId;
	private ChapterOrderListener listener;
	private MangaInfo2 result = null;
	private MangaApi client = new MangaApi();
	private boolean offline = false;
	private boolean hasChapters = false;
	private boolean updated = false;
	
	//构造函数
	public ChapterOrderLoader(int bookId,ChapterOrderListener listener) {
		this.bookId = bookId;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Void... params) {

		//从缓存加载
		MangaInfo2 localInfo = null;
		// The copy in the download directory wins, and the cache copy is read only when that one
		// is absent or does not parse. These are the same two places saveChapterOrder writes to.
		String path = PathConfig.getDownloadBookDir(this.bookId);
		if(!path.equals("")){
			localInfo = MangaInfo2.loadFromFile(path + "chaporder.dat");
		}
		if(localInfo==null){
			localInfo = MangaInfo2.loadFromFile(PathConfig.getCacheSubDir(this.bookId) + "chaporder.dat");
		}
		// Only a saved copy with ret 0 and at least one chapter is shown early.
		if (localInfo != null && localInfo.retCode == 0&&localInfo.chapterLinks!=null&&localInfo.chapterLinks.length > 0) {
			this.hasChapters = true;
			this.publishProgress(localInfo);
		}
		if(!this.offline){
			// Ids at or above this bound skip the server request, which leaves result null.
			if (this.bookId < 0x10000000) {
				String sign = null;
				if(UserManager.getInstance().isLoginValid()){
					sign = UserManager.getInstance().getUser().getSign();
				}
				int userId = 0;
				String authToken = "";
				if(UserManager.getInstance().isLoginValid()) {
					userId = UserManager.getInstance().getUser().getUserId();
					authToken =  UserManager.getInstance().getUser().getUserKey();
				}
				MangaInfo2 mi = client.getComicDetail(this.bookId,userId, authToken, "", sign);
				this.result = mi;
				if (mi != null) {
					this.hasChapters = true;
					if (localInfo == null) {
						this.updated = true;
					} else {
						// A change is flagged when the chapter counts, the outside flag or the
						// resource update number differ. Otherwise each chapter id and title is
						// compared in order, so a list of the same length with chapter 3 renamed
						// still counts as changed.
						boolean changed = false;
						if (localInfo.chapterLinks == null
								|| localInfo.chapterLinks.length != 
								mi.chapterLinks.length
								|| localInfo.outsideFlag != mi.outsideFlag
								|| (localInfo.resUpNo != mi.resUpNo)) {
							changed = true;
						}
						if (!changed) {
							for (int i = 0; i < localInfo.chapterLinks.length; i++) {
								MangaInfo2.ChapterLink local = localInfo.chapterLinks[i];
								MangaInfo2.ChapterLink remote = this.result.chapterLinks[i];
								if (local.chapterId != remote.chapterId
										|| !local.title.equals(remote.title)) {
									changed = true;
									break;
								}
							}
						}

						if (changed) {
							this.updated = true;
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object taskResult) {
		super.onPostExecute(taskResult);
		if(this.listener!=null) {
			// result is null when offline or when the request failed, so the listener then
			// receives null even if a saved copy was shown earlier.
			if (this.hasChapters&&this.result!=null)
							this.listener.onOrderLoaded(this.result, this.updated);
			else {
				this.listener.onOrderLoaded(null,this.updated);
			}
		}
	}

	@Override
	protected void onPreExecute() {

		this.offline = (AccountManager2.getInstance().getNetType() == 0);

		if(this.listener!=null)
			this.listener.onLoadStart();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(MangaInfo2[] values) {
		super.onProgressUpdate(values);
		MangaInfo2 mi = values[0];
		if(mi!=null&&this.listener!=null)
			this.listener.onOrderUpdate(mi,this.updated);
	}
}
