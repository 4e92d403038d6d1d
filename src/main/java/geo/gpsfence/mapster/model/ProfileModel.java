/*
 * Plain holder for the user's profile. Every field defaults to an empty string, so a new
 * ProfileModel, like the one stored on account deletion, returns non-null text from each getter
 * until a setter stores null. The profile screen passes these values straight to setText and into
 * a HashMap<String, Any>, both of which need them non-null.
 */
package geo.gpsfence.mapster.model;

/** The signed-in user's profile: User_id is the e-mail, UserId the database key. */
public class ProfileModel {
    private String Fname = "";
    private String Lname = "";
    private String User_id = "";
    private String UserId = "";
    private String PhoneNumber = "";
    private String CompanyName = "";
    private String Reference = "";
    private String AboutMe = "";

    public String getFname() { return Fname; }
    public void setFname(String fname) { Fname = fname; }
    public String getLname() { return Lname; }
    public void setLname(String lname) { Lname = lname; }
    public String getUser_id() { return User_id; }
    public void setUser_id(String user_id) { User_id = user_id; }
    public String getUserId() { return UserId; }
    public void setUserId(String userId) { UserId = userId; }
    public String getPhoneNumber() { return PhoneNumber; }
    public void setPhoneNumber(String phoneNumber) { PhoneNumber = phoneNumber; }
    public String getCompanyName() { return CompanyName; }
    public void setCompanyName(String companyName) { CompanyName = companyName; }
    public String getReference() { return Reference; }
    public void setReference(String reference) { Reference = reference; }
    public String getAboutMe() { return AboutMe; }
    public void setAboutMe(String aboutMe) { AboutMe = aboutMe; }
}
