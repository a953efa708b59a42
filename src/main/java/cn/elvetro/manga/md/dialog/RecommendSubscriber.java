/*
 * Applies RecommendFetcher's result to MangaInfoDialog: it keeps the disposable in
 * dialog.subscription, hides loading, stores the info only when retCode is 0 and rebinds in every
 * case. A failed reply therefore rebinds with the previous detailInfo, while an error only hides
 * loading.
 */
package cn.elvetro.manga.md.dialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import cn.elvetro.manga.logic.MangaDetailInfo;

class RecommendSubscriber implements Observer {
  final MangaInfoDialog dialog;

  RecommendSubscriber(MangaInfoDialog dialog) {
    this.dialog = dialog;
  }
  @Override
  public void onSubscribe(Disposable disposable) {
    dialog.subscription = disposable;
  }

  @Override
  public void onNext(Object baseResponseObj) {
    MangaDetailInfo baseResponse = (MangaDetailInfo)baseResponseObj;
    dialog.showLoading(false);

    if (baseResponse != null && baseResponse.retCode == 0) {
      dialog.detailInfo = baseResponse;
    }
    MangaInfoDialog.bindDetail(dialog);
  }

  @Override
  public void onError(Throwable e) {
    dialog.showLoading(false);
  }

  @Override
  public void onComplete() {
  }
}
