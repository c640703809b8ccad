/*
 * Pairs a car name with latitude and longitude doubles; the no-arg constructor leaves the name
 * null and both coordinates 0.0.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class CarLatlng implements Serializable{
    public String carName;
    public double lat;
    public double lng;

    public CarLatlng(){

    }
    public CarLatlng(String carName, double lat, double lng){
        this.carName = carName;
        this.lat = lat;
        this.lng = lng;
    }
}
