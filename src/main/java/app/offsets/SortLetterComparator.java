package app.offsets;

import java.util.Comparator;

/**
 * Places "@" before every other letter and "#" after every other letter; the remaining entries
 * compare by their string.
 */
public class SortLetterComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		// When both sides carry the same letter they compare as equal, so equal markers stay
		// symmetric.
		if(o1.getSortLetters().equals(o2.getSortLetters())){
			return 0;
		}else if(o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")){
			return -1;
		}else if(o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")){
			return 1;
		}else{
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
