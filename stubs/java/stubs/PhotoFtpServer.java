/*
 * STAND-IN for the FTP server that receives the capture photos: MockFtpServer's FakeFtpServer, an
 * in-memory FTP server, on 127.0.0.1's default FTP port with the account CaptureActivity logs in
 * with. Runs point the app's "ftpserver" setting at 127.0.0.1.
 */
package stubs;

import java.io.InputStream;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public final class PhotoFtpServer {

    private static PhotoFtpServer running;

    private final FileSystem files = new UnixFakeFileSystem();

    /** Starts the FTP stand-in once per JVM; later calls return it. */
    public static synchronized PhotoFtpServer start() throws InterruptedException {
        if (running == null) {
            PhotoFtpServer server = new PhotoFtpServer();
            server.files.add(new DirectoryEntry("/"));
            FakeFtpServer ftp = new FakeFtpServer();
            ftp.setServerControlPort(21);
            ftp.addUserAccount(new UserAccount("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER", "/"));
            ftp.setFileSystem(server.files);
            ftp.start();
            while (!ftp.isStarted()) {
                Thread.sleep(10);
            }
            running = server;
        }
        return running;
    }

    /** The content of an uploaded file, or null when there is none of that name. */
    public synchronized byte[] file(String name) throws Exception {
        FileEntry entry = (FileEntry) files.getEntry("/" + name);
        if (entry == null) return null;
        try (InputStream in = entry.createInputStream()) {
            return in.readAllBytes();
        }
    }
}
