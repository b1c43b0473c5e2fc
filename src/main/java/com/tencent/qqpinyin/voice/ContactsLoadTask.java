/*
 * Rebuilds the name-matching lexicon from the contact phone store's keys and turns the
 * controller's long-text flag back on only when at least one contact was loaded.
 */
package com.tencent.qqpinyin.voice;

import com.tencent.qqpinyin.plugin.contacts.ContactPhoneStore;

import java.util.ArrayList;
import java.util.Set;

final class ContactsLoadTask implements Runnable {

  final VoiceInputController controller;

  ContactsLoadTask(VoiceInputController controller) {
    this.controller = controller;
  }

  public final void run() {
    // Cleared first, so long text is off while the lexicon loads and stays off when the store has
    // no keys.
    this.controller.longTextEnabled = false;
    Set contactSet = ContactPhoneStore.getInstance().getMap().keySet();
    ArrayList contacts = new ArrayList(contactSet);
    if (contacts.size() > 0) {
      NameMatcher.loadLexicon(VoiceInputController.appContext, contacts);
      // update lexicon and enable long text
      this.controller.longTextEnabled = true;
    } else {
      // disable long text
      this.controller.longTextEnabled = false;
    }
  }
}
