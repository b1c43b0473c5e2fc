/*
 * Corrects speech-recognition text by swapping substrings for contact names that share a pinyin
 * reading with them. loadLexicon builds a single shared Lexicon on its first call: it records the
 * first character of each line of a family-name asset as a possible start of a name, and then
 * every call adds the given contacts. CharacterIndex maps each character to all of its numeric
 * pinyin codes. Lexicon stores every word under every combination of its characters' codes: words
 * of up to four characters as one packed long, longer words as a list of shorts. replaceNames
 * scans the text, and at each character that can start a name it looks for a matching key and
 * substitutes the stored contact. Until loadLexicon has run, replaceNames returns its input
 * unchanged.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NameMatcher {

	private static Lexicon lexicon;

	/**
	 * Only the first call reads the asset; any failure while reading is logged, and the lexicon
	 * keeps whatever start characters it had read by then. Contacts are added on every call, and a
	 * word whose key is already present replaces the earlier word.
	 */
	public static Lexicon loadLexicon(Context context, List<String> contacts) {
		if(lexicon == null) {
			lexicon = new Lexicon(context);
			BufferedReader br = null;
			try{
				InputStream is = context.getAssets().open(lexicon.resourcePath);
				br = new BufferedReader(new InputStreamReader(is));
				String line;
				while((line = br.readLine()) != null) {
					// Only the first character of each line is kept, so a contact is matched only
					// when its first character appears at the start of some line of the asset.
					lexicon.startChars.add(line.charAt(0));
				}
				br.close();
			} catch (Exception e) {
				SpeechLog.log("exception in matchNameFromContacts(), e:" + e.getMessage());
				e.printStackTrace();
			}
		}
		lexicon.addWords(contacts);
		return lexicon;
	}

	public static String replaceNames(String resultJson) {
		if(lexicon != null) {
			return lexicon.replaceNames(resultJson);
		}
		return resultJson;
	}

	public final static class Lexicon {
		/**
		 * shortWords is keyed by packed codes of words with at most four characters, longWords by
		 * code lists of longer words, and wordLengths holds the lengths present in longWords so
		 * the scan knows which substring lengths to try.
		 */
		Map<Long, String> shortWords;
		Map<List<Short>, String> longWords;
		Set<Character> startChars;
		Set<Integer> wordLengths;
		CharacterIndex charIndex;
		final String resourcePath = "voice/CHN_family_name";

		private Lexicon(Context context) {
			shortWords = new HashMap<Long, String>();
			longWords = new HashMap<List<Short>, String>();
			startChars = new HashSet<Character>();
			wordLengths = new HashSet<Integer>();
			try{
				charIndex = CharacterIndex.getInstance(context);
			} catch(IOException e) {
				SpeechLog.log("IOException in construct Lexicon:" + e.getMessage());
			}
		}

		/**
		 * A word is stored once per reading combination, so text written with a homophone of any
		 * reading maps back to it; for example, two characters with two readings each give four
		 * keys. An empty word has no codes and is not stored.
		 */
		final void addWords(List<String> words) {
			for(String word: words) {
				int l = word.length();
				// The split at five characters matches keysForWord, which packs at most four
				// 16-bit codes into one long.
				if(l >= 5) {
					wordLengths.add(l);
					List<List<Short>> codes = charIndex.codeCombinations(word);
					for(List<Short> code: codes) {
						longWords.put(code, word);
					}
				} else {
					List<Long> wordKeys = charIndex.keysForWord(word);
					for(long wordCode: wordKeys) {
						shortWords.put(wordCode, word);
					}
				}
			}
		}

		/**
		 * At each start character it tries the long-word lengths first, then substrings of 4, 3
		 * and 2 characters, takes the first match, and skips past the replaced text. Null or empty
		 * input yields an empty string.
		 */
		String replaceNames(String resultJson) {
			String finalResult = "";
			if(TextUtils.isEmpty(resultJson)) {
				return finalResult;
			}
			int s = 0;   // origin string start index
			while(s < resultJson.length()) {
				Character firstChar = resultJson.charAt(s);
				if(startChars.contains(firstChar)) {
					String name = "";
					boolean found = false;
					//try matching long words
					int maxL = 0;
					// Lengths are tried in the HashSet's iteration order, not from longest to
					// shortest, and the first length that matches wins.
					for(int l: wordLengths) {
						if(found) {
							break;
						}
						// maxL ends up as the length of the matched substring, which is what is
						// replaced and skipped below.
						maxL = l;
						if(s + maxL <= resultJson.length()) {
							String maxSubString = resultJson.substring(s, s + maxL);
							List<List<Short>> allCodeCombinations
								= charIndex.codeCombinations(maxSubString);
							for(List<Short> codes: allCodeCombinations) {
								if(found = longWords.containsKey(codes)) {
									name = longWords.get(codes);
									break;
								}
							}
						}
					}
					//try matching short words
					int shortL = Math.min(4, resultJson.length() - s);
					while(!found && shortL >= 2) {
						if(s + shortL <= resultJson.length()) {
							String maxSubString = resultJson.substring(s, s + shortL);
							List<Long> maxSubStringCodes = charIndex.keysForWord(maxSubString);
							for(long code: maxSubStringCodes) {
								if(found = shortWords.containsKey(code)) {
									name = shortWords.get(code);
									break;
								}
							}
						}
						// maxL is assigned after the lookup, so on a match the loop exits with
						// maxL equal to the matched length; for a 3-character match, maxL is 3 and
						// shortL becomes 2.
						maxL = shortL;
						shortL--;
					}
					if(found) {
						if(s + maxL > resultJson.length()) {
							return resultJson;
						}
						// String.replace substitutes every occurrence of the matched text in the
						// whole string, not only the one at s.
						String replaced = resultJson.replace(resultJson.substring(s, s + maxL), name);
						resultJson = replaced;
						// Together with s++ below, this moves past the match; for s = 3 and maxL =
						// 3, scanning resumes at 6.
						s += maxL - 1;
					}
				}
				s++;
			}
			finalResult = resultJson;
			return finalResult;
		}
	}

	/**
	 * Holds two parallel assets: a string of characters sorted by char value, which the binary
	 * search needs, and a space-separated list of pinyin numbers, one per position. A character
	 * with several readings appears once for each reading, next to its other entries.
	 */
	private static class CharacterIndex {

		private static CharacterIndex instance = null;
		private String characters;
		private int length;
		final String charactersPath = "voice/characters";
		final String pinyinPath = "voice/numbered_pinyin";
		List<Short> pinyinCodes;

		private CharacterIndex(Context context) throws IOException {
			AssetManager am = context.getAssets();
			InputStream is = am.open(charactersPath);
			// available() is taken as the whole file size, and a single read fills the buffer.
			if(is.available() > 0) {
				byte[] buffer = new byte[is.available()];
				int length = is.read(buffer);
				characters = new String(Arrays.copyOfRange(buffer, 0, length));
				this.length = characters.length();
				is = am.open(pinyinPath);
				if(is.available() < 0) {
					throw new IllegalStateException("cannot open pinyin file");
				}
				pinyinCodes = new ArrayList<Short>();
				buffer = new byte[is.available()];
				length = is.read(buffer);
				String pinyins = new String(Arrays.copyOfRange(buffer, 0, length));
				String[] pinyinArray = pinyins.split(" ");
				// Position i in the characters must pair with code i, so the two counts have to
				// agree.
				if(pinyinArray.length != this.length) {
					throw new IllegalStateException
						("pinyin num is not equal to " +
						 "character length");
				}
				for(int i = 0; i < this.length; i++) {
					short shortCode = Short.parseShort(pinyinArray[i]);
					pinyinCodes.add(shortCode);
				}
			} else {
				throw new IllegalStateException("cannot open character file");
			}
		}

		/**
		 * Built once, from the Context of the first caller; later calls return the same index
		 * whatever Context they pass.
		 */
		public static CharacterIndex getInstance(Context c) throws IOException {
			if(instance == null) {
				synchronized(CharacterIndex.class) {
					if(instance == null) {
						instance = new CharacterIndex(c);
					}
				}
			}
			return instance;
		}

		/**
		 * The binary search may land anywhere within a run of equal characters, so the run is
		 * widened in both directions to collect every reading. An absent character yields an empty
		 * list.
		 */
		private List<Short> codesForChar(char c) {
			List<Short> codes = new ArrayList<Short>();
			char[] charArray = characters.toCharArray();
			int index = Arrays.binarySearch(characters.toCharArray(), c);
			if(index >= 0 && index < charArray.length
					&& charArray[index] == c) {
				int start = index;
				int end = index;
				while(start > 0 && charArray[start - 1] == c) {
					start--;
				}
				while(end + 1 < charArray.length && charArray[end + 1] == c) {
					end++;
				}
				for(int i = start; i <= end; i++) {
					codes.add(pinyinCodes.get(i));
				}
			}
			return codes;
		}

		/**
		 * Appends one character's codes to every existing key by shifting the key left 16 bits and
		 * ORing in the new code, giving size(first) × size(second) keys; for example, [1, 2] with
		 * [7] gives [65543, 131079]. With no first keys, the second codes are simply widened to
		 * long.
		 */
		private static List<Long> combineCodes
				(List<Long> firstCodes, List<Short> secondCodes) {
			List<Long> combinations = new ArrayList<Long>();
			int firstSize;
			if(firstCodes != null && (firstSize = firstCodes.size()) != 0) {
				combinations = new ArrayList<>
					(Arrays.asList(new Long[firstSize * secondCodes.size()]));
				for(int i = 0; i < firstSize; i++) {
					for(int j = 0; j < secondCodes.size(); j++) {
						combinations.set(j * firstSize + i
								,(firstCodes.get(i) << 16) | secondCodes.get(j));
					}
				}
			} else {
				for(int i = 0; i < secondCodes.size(); i++) {
					combinations.add((long)secondCodes.get(i));
				}
			}
			return combinations;
		}

		/**
		 * Up to four 16-bit codes fit in one long, hence the limit of four characters. If any
		 * character has no reading, the product is 0 and no keys are returned.
		 */
		final List<Long> keysForWord(String word) {
			List<Long> result = new ArrayList<Long>();
			if(TextUtils.isEmpty(word)) {
				return result;
			}
			if(word.length() > 4) {
				throw new IllegalStateException("illegal length of param String");
			}
			List<List<Short>> allCodes = new ArrayList<List<Short>>();
			long codeCombinationNum = 1;
			for(int i = 0; i < word.length(); i++) {
				allCodes.add(codesForChar(word.charAt(i)));
				codeCombinationNum *= allCodes.get(i).size();
			}
			if(codeCombinationNum > 0) {
				for(int i = 0; i < word.length(); i++) {
					result = combineCodes(result, allCodes.get(i));
				}
			}
			return result;
		}

		/**
		 * Builds the same cartesian product as keysForWord, but as lists of shorts with no length
		 * limit; for example, readings [a] and [b, c] give [[a, b], [a, c]]. The result is empty
		 * if any character has no reading.
		 */
		final List<List<Short>> codeCombinations(String word) {
			List<List<Short>> result = new ArrayList<List<Short>>();
			if(TextUtils.isEmpty(word)) {
				return result;
			}
			List<List<Short>> allCodes = new ArrayList<List<Short>>();
			long codeCombinationNum = 1;
			for(int i = 0; i < word.length(); i++) {
				allCodes.add(codesForChar(word.charAt(i)));
				codeCombinationNum *= allCodes.get(i).size();
			}
			if(codeCombinationNum > 0) {
				for(int i = 0; i < word.length(); i++) {
					List<Short> newCodes = allCodes.get(i);
					if(newCodes == null || newCodes.size() == 0) {
						continue;
					}
					List<List<Short>> newResult = new ArrayList<List<Short>>();
					if(result == null || result.size() == 0) {
						for(short code: newCodes) {
							List<Short> combination = new ArrayList<Short>();
							combination.add(code);
							newResult.add(combination);
						}
					} else {
						for(List<Short> r: result) {
							for(short code: newCodes) {
								List<Short> combination = new ArrayList<Short>(r);
								combination.add(code);
								newResult.add(combination);
							}
						}
					}
					result = newResult;
				}
			}
			return result;
		}
	}
}
