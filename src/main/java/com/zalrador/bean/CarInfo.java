/*
 * Serializable record of one car: its id, phone number, plate number, owner user id, save flag and
 * driver name, all kept as public strings.
 */
package com.zalrador.bean;

import java.io.Serializable;

public class CarInfo implements Serializable {
    
    /**
     * 车的id
     */
    public String id;
    /**
     * 车的电话
     */
    public String carmobile;
    
    /**
     * 车牌号码
     */
    public String platenumber;
    
    /**
     * 本人id
     */
    public String userid;
    
    /**
     * 是否保存
     */
    public String is_save;
    
    /**
     * 司机名
     */
    public String drivername;

    @Override
    public String toString(){
        // Prints all six fields in declaration order, with unset fields showing as null.
        return "CarInfo [id=" + id + ", carmobile=" + carmobile + ", platenumber=" + 
            platenumber + ", userid=" + userid + ", is_save=" + is_save + ", drivername=" + drivername +
        		"]" ;
    }
}
