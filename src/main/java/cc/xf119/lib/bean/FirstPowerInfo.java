/*
 * One car entry in a first-power deployment. It names the car, its organization and its parking
 * place with coordinates, and carries an order value and two Y/N flags.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class FirstPowerInfo implements Serializable {
	
	public String id;
	public String carId;
	public String orgId;
	public String orderby;//派遣顺序;级别;优先级等
	public String deployId;
	public String task;//Y/N
	public String dispatch;//Y/N
	public String carName;
	public String carParking;//停车地点
	public String carParkingLng;
	public String carParkingLat;
	public String orgName;
}
