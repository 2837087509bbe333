package talvatra;

/** Work on the working copy that the CommandExecutor runs off the GUI thread. */
public interface Command {
  CommandResult execute(ProgressMonitor monitor, WorkContext workContext, CredentialsProvider credentialsProvider,
                        OptionsController optionsController, CertificateController certificateController);
}
