/*
 * Orders string arrays by their first element without regard to case, and ignores all other
 * elements.
 */
package fileexplorer.filemanager.filebrowser.utils.misc;

import java.util.Comparator;

public class CaseInsensitiveArrayComparator implements Comparator<String[]>{

	@Override
	public int compare(String[] object1, String[] object2) {
		return object1[0].compareToIgnoreCase(object2[0]) * 1;
	}

}
