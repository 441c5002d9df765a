package ConstantVariable;

public class Constant{
    /**
     * Other URLs concatenate MAINURL at class load, so reassigning it later leaves them unchanged.
     */
    public static String MAINURL="https://www.tracking-server.example";
    public static String URL = MAINURL+"/auth/signin";
    public static String URLFORLIST = MAINURL+"/api/vehicles?fromMobileApp=2";
    public static String URLFORVEHICLELIST = MAINURL+"/api/vehicleListMobile";
    public static String TAG="Tag data";
    public static String GET_DISTACE_DATA=MAINURL+"/api/vehicle/getDistanceData/";
}
