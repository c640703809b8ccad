/*
 * Holds a year and quarter pair whose equality is by value, so list lookups such as contains match
 * on the numbers.
 */
package cc.xf119.lib.bean;

public class QuarterBean{
	
	public int year;
	public int quarter;

	public QuarterBean(int year, int quarter) {
		this.year = year;
		this.quarter = quarter;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if(o instanceof QuarterBean){
			QuarterBean c = (QuarterBean) o;
			b = this.year == c.year && this.quarter == c.quarter;
		}else{
			// For any other type, or null, this falls back to Object.equals, which compares
			// identity and so returns false here.
			b = super.equals(o);
		}
		return b;
	}
}
