package ConstantVariable;

public class Constant{
    /**
     * Other URLs concatenate MAINURL at class load, so reassigning it later leaves them unchanged.
     * The system property tracking.server.url, when set before the app runs, points them all at
     * another server.
     */
    public static String MAINURL=System.getProperty("tracking.server.url", "https://www.tracking-server.example");
    public static String URL = MAINURL+"/auth/signin";
    public static String URLFORLIST = MAINURL+"/api/vehicles?fromMobileApp=2";
    public static String URLFORVEHICLELIST = MAINURL+"/api/vehicleListMobile";
    public static String TAG="Tag data";
    public static String GET_DISTACE_DATA=MAINURL+"/api/vehicle/getDistanceData/";
}
