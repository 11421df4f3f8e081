/**
 * An empty subclass of Form that adds no members or behaviour.
 */
public class BootstrapForm extends Form {
}
