/*
 * Creates a password-authenticated JSch session for a user, host and port and returns it
 * unconnected, so the caller must call connect and later disconnect.
 */
package org.belledex.vaadin.dvirtual.utils;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.Serializable;
import java.util.Properties;

public class SshUtil implements Serializable {

  private static final long serialVersionUID = 236580659824699818L;

  private static final String SSH_COMPRESSION_LEVEL = "compression_level";
  private static final String SSH_COMPRESSION_LEVEL_VALUE = "0";
  private static final String SSH_STRICT_HOST_KEY_CHECKING = "StrictHostKeyChecking";
  private static final String SSH_STRICT_HOST_KEY_CHECKING_VALUE = "no";

  private SshUtil() {}

  public static Session createSession(
    final String userName,
    final String userPassword,
    final String address,
    final int sshPort
  ) throws JSchException {
    final var jsch = new JSch();
    // JSch.setConfig is static, so this compression level applies to every JSch instance in the
    // process, while the host key setting below goes into a Properties object that affects only
    // this session.
    JSch.setConfig(
      SshUtil.SSH_COMPRESSION_LEVEL,
      SshUtil.SSH_COMPRESSION_LEVEL_VALUE);
      final var session = jsch.getSession(userName, address, sshPort);
      session.setPassword(userPassword);
      final var config = new Properties();
      config.put(
        SshUtil.SSH_STRICT_HOST_KEY_CHECKING,
        SshUtil.SSH_STRICT_HOST_KEY_CHECKING_VALUE);
        session.setConfig(config);
    return session;
  }

}
