/*
 * Serves the app's quick-phrase interface by delegating storage work to QuickPhraseDao and
 * category work to QuickPhraseRepository, using the context set by initContext, which must be
 * called before any other method. It keeps a list of change listeners and a single content
 * observer on the quick-phrase database URI. The observer is registered when the first listener is
 * added and unregistered when the list becomes empty, and each change it sees is passed on to
 * every listener.
 */
package com.tencent.qqpinyin.quickphrase;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.app.api.quickphrase.PhraseDataChangeListener;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseDao;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider;
import com.tencent.qqpinyin.quickphrase.repository.QuickPhraseRepository;

import java.util.ArrayList;
import java.util.List;

@RouterSchema("/app/IQuickPhraseInterface")
public class QuickPhraseInterfaceImpl implements IQuickPhraseInterface {

  private Context mContext;

  private List<PhraseDataChangeListener> mMagicPackageDataChangeListenerList = new ArrayList<>();

  /**
   * Built with no handler, so onChange and the listeners it calls run on whatever thread the
   * resolver dispatches on, not necessarily the UI thread.
   */
  private ContentObserver observable = new ContentObserver(null) {
    @Override public void onChange(boolean selfChange, Uri uri) {
      super.onChange(selfChange, uri);
      for (PhraseDataChangeListener magicPackageDataChangeListener : mMagicPackageDataChangeListenerList) {
        magicPackageDataChangeListener.onDataChanged();
      }
    }
  };

  public QuickPhraseInterfaceImpl() {
  }

  @Override
  public void registerDataChangeListener(PhraseDataChangeListener listener) {
    // Only the first listener registers the observer; the true flag also reports changes to
    // descendant URIs.
    if (this.mMagicPackageDataChangeListenerList.isEmpty()) {
      mContext.getContentResolver()
          .registerContentObserver(QuickPhraseProvider.loadDbUri, true, observable);
    }
    this.mMagicPackageDataChangeListenerList.add(listener);
  }

  @Override
  public void unregisterDataChangeListener(PhraseDataChangeListener listener) {
    // Removing an unknown listener is harmless; the observer is still unregistered if the list is
    // empty.
    int index = this.mMagicPackageDataChangeListenerList.indexOf(listener);
    if (index > -1) {
      this.mMagicPackageDataChangeListenerList.remove(listener);
    }
    if (this.mMagicPackageDataChangeListenerList.isEmpty()) {
      mContext.getContentResolver().unregisterContentObserver(this.observable);
    }
  }

  @Override public void initContext(Context context) {
    this.mContext = context;
  }

  @Override public boolean addCateFromJSON(String jsonStr) {
    return QuickPhraseRepository.getInstance()
        .deleteCategory(jsonStr);
  }

  @Override public boolean addSharedTheme(String jsonStr) {
    if (!AccountApi.Holder.getInstance(mContext).isLogin()) {
      return QuickPhraseRepository.getInstance()
          .syncCategory(jsonStr);
    }
    return QuickPhraseRepository.getInstance()
        .downloadCategory(jsonStr);
  }

  @Override public boolean isExistQuickPhraseCate(String id) {
    return QuickPhraseDao.hasPhrase(mContext, id);
  }

  @Override public int getUnPublishSize() {
    return QuickPhraseDao.getDiyCount(mContext);
  }

  @Override
  public void update() {
    // The flag selects whether refreshCategories forces a reload from the database.
    QuickPhraseRepository.getInstance().refreshCategories(false);
  }

  @Override
  public void updateAndForceLoadDB() {
    QuickPhraseRepository.getInstance().refreshCategories(true);
  }

  @Override
  public boolean saveUnPublishThemeList(List<PhraseData> deleteList, List<PhraseData> items) {
    return QuickPhraseDao.savePhraseLists(mContext, deleteList, items);
  }

  @Override
  public List<PhraseData> loadUnPublishDiyList() {
    return QuickPhraseDao.loadDiyPhrases(mContext);
  }

  @Override
  public boolean isExistMyTheme(String coreId) {
    return QuickPhraseDao.hasDetailItem(mContext, coreId);
  }

  @Override
  public void notifyDBChange() {
    QuickPhraseDao.markPhrasesUpdated(mContext);
  }

  @Override
  public boolean saveUnPublishDIY(PhraseData data) {
    return QuickPhraseDao.savePhraseData(mContext, data);
  }

  @Override
  public boolean deleteDiyData(PhraseData phraseData) {
    return QuickPhraseDao.deletePhraseData(mContext, phraseData);
  }
}
