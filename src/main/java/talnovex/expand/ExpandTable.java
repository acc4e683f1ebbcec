/*
 * Holds one expansion table as three parallel Vectors filled by the loader: entry i has minimum
 * word length lengths[i], trigger names[i] and replacement text replacements[i]; finish and reset
 * do nothing.
 */
package talnovex.expand;

import java.util.Vector;

public class ExpandTable {

	Vector lengths;
	Vector names;
	Vector replacements;

	
	public void setLengths(Vector newLengths) {
		lengths = newLengths;
	}



	public void setNames(Vector newNames) {
		names = newNames;
	}



	public void setReplacements(Vector newReplacements) {
		replacements = newReplacements;
	}

	
	
	public Vector getLengths() {
		return lengths;
	}

	

	public Vector getNames() {
		return names;
	}

	

	public Vector getReplacements() {
		return replacements;
	}


	public void finish() {
	}

	
	public void reset() {
	}
	
	

}// ExpandTable
