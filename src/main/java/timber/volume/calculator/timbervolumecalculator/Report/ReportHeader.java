/*
 * Plain holder for free-text report header fields, such as customer, company, driver, loading
 * location and timber origin, each defaulting to an empty string.
 */
package timber.volume.calculator.timbervolumecalculator.Report;

public class ReportHeader {
    public String notes = "";
    public String customer = "";
    public String customerInfo = "";
    public String company = "";
    public String companyInfo = "";
    public String m_documentNumber = "";
    public String loadingLocationInfo = "";
    public String m_loadingLocation = "";
    public String m_driver = "";
    public String m_driverInfo = "";
    public String m_timberOrigin = "";
    public String m_timberOriginInfo = "";

    /**
     * Resets all twelve fields to empty strings; any field added to the class needs a matching
     * line here.
     */
    public void clear(){
        notes = "";
        customer = "";
        customerInfo = "";
        company = "";
        companyInfo = "";
        m_documentNumber = "";
        m_loadingLocation = "";
        loadingLocationInfo = "";
        m_driver = "";
        m_driverInfo = "";
        m_timberOrigin = "";
        m_timberOriginInfo = "";
    }
}
