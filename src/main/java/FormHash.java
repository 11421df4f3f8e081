/**
 * Holds a form name together with the Form it names.
 */
public class FormHash {
    public Form mForm;
    public String mFormName;

    public FormHash(String formName, Form form) {
        mFormName = formName;
        mForm = form;
    }
}
