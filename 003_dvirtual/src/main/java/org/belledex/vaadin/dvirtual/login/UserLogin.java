/*
 * Extends the Vaadin login form with stored credentials, an optional custom title and two flags,
 * and localises its texts. setTranslationLocale builds a fresh LoginI18n from translation keys and
 * applies it, so a title change shows only after that call.
 */
package org.belledex.vaadin.dvirtual.login;

import com.vaadin.flow.component.login.LoginForm;
import com.vaadin.flow.component.login.LoginI18n;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.i18n.TranslationProvider;
import org.belledex.vaadin.dvirtual.info.TranslationLocale;

public class UserLogin extends LoginForm {

	private static final long serialVersionUID = 1968656746601141704L;

	boolean loginEnabled = true;

	boolean signIn = false;

	private String title = null;

	private String password = null;

	private String username = null;

	public UserLogin() {
		// Set to empty strings, not null, so the getters return a value when no credentials are
		// given.
		this.password = "";
		this.username = "";

		// The link is hidden, but setTranslationLocale still fills in its text.
		setForgotPasswordButtonVisible(false);
	}

	/**
	 * Overrides the empty defaults; null arguments are stored as given.
	 */
	public UserLogin(String username, String password) {
		this();

		this.username = username;
		this.password = password;
	}

	/**
	 * A null locale leaves the current texts unchanged. Call setTitle first, because the title is
	 * read during this call.
	 */
	public void setTranslationLocale(TranslationLocale translationLocale) {
		if (Objects.nonNull(translationLocale)) {
			TranslationProvider translationProvider = new TranslationProvider();
			translationProvider.setTranslationLocale(translationLocale);

			LoginI18n loginI18n = LoginI18n.createDefault();
			// Replaces the default header with an empty one, so no default header text is carried
			// over.
			loginI18n.setHeader(new LoginI18n.Header());

			loginI18n.getForm().setUsername(translationProvider.getTranslation("login.username"));
			// A blank custom title, e.g. "  ", falls back to the login.title translation.
			loginI18n.getForm().setTitle(StringUtils.defaultIfBlank(getTitle(), translationProvider.getTranslation("login.title")));
			loginI18n.getForm().setSubmit(translationProvider.getTranslation("login.submit"));
			loginI18n.getForm().setPassword(translationProvider.getTranslation("login.password"));
			loginI18n.getForm().setForgotPassword(translationProvider.getTranslation("login.password.forgot"));

			loginI18n.getErrorMessage().setTitle(translationProvider.getTranslation("login.error.title"));
			loginI18n.getErrorMessage().setMessage(translationProvider.getTranslation("login.error.message"));

			setI18n(loginI18n);
		}
	}

	public boolean isLoginEnabled() {
		return loginEnabled;
	}

	public void setLoginEnabled(boolean loginEnabled) {
		this.loginEnabled = loginEnabled;
	}

	public boolean isSignIn() {
		return signIn;
	}

	public void setSignIn(boolean signIn) {
		this.signIn = signIn;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Takes effect only on the next setTranslationLocale call, which reads it.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
