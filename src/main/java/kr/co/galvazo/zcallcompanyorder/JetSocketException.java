/*
 * Checked exception that JetSocket throws when a connect, handshake, send or receive step fails,
 * usually with a step-prefixed message and the underlying cause.
 */
package kr.co.galvazo.zcallcompanyorder;

public class JetSocketException extends Exception {
	private static final long serialVersionUID = 4917664047495852944L;

	public JetSocketException() {
		super();
	}
	
	public JetSocketException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public JetSocketException(String detailMessage) {
		super(detailMessage);
	}

	public JetSocketException(Throwable throwable) {
		super(throwable);
	}
}
