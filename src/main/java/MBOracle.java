import de.learnlib.api.oracle.SingleQueryOracle;

import java.util.Collection;

import net.automatalib.words.Word;

/**
 * Membership oracle that answers from the two sample sets: a word in the positive set is
 * accepted, any other word, in the negative set or in neither, is rejected.
 *
 * @param <I> input symbol type
 */
public class MBOracle<I> implements SingleQueryOracle<I, Boolean> {

	/**
	 * Only membership is asked of this collection, so a set or a list of the same words gives the
	 * same answers.
	 */
	private final Collection<Word<I>> positive;

	/**
	 * 
	 * @param positive the positive examples
	 * @param negative the negative examples; a word that is not positive is rejected whether it
	 *            is here or not, so they need not be kept
	 */
	public MBOracle(Collection<Word<I>> positive, Collection<Word<I>> negative) {
		// Kept by reference, so later changes to the caller's collection change the answers.
		this.positive = positive;
	}

	/**
	 * 
	 * @param prefix the prefix of the queried word
	 * @param suffix the suffix of the queried word
	 * @return true if the word is a positive example, false otherwise
	 */
	@Override
	public Boolean answerQuery(Word<I> prefix, Word<I> suffix) {
		// L* asks about many words in neither set; the samples are all that is known of them.
		return positive.contains(prefix.concat(suffix));
	}
}
