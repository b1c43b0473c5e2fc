package standin;

import java.util.Arrays;
import java.util.List;

/**
 * The areas the stand-in server answers for (part of the stand-in for the app's servers): one
 * line each.
 */
class Areas {

    static List<Area> all(Store store) throws Exception {
        return Arrays.asList(
                new Accounts(store),
                new CloudSync(store),
                new Community(store),
                new FileHost(store),
                new Pingbacks(store),
                new Push(store),
                new SkinStore(store),
                new Dictionaries(store),
                new Updates(store),
                new Feedback(store),
                new Events(store),
                new QuickPhrases(store),
                new VoicePackages(store),
                new Fonts(store),
                new SkinMaker(store),
                new SpeechRecognition(store),
                new Translation(store),
                new VoiceChange(store));
    }
}
