package org.belledex.vaadin.dvirtual;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.page.Push;
import com.vaadin.flow.router.Route;

/**
 * The start of the program: the page at the root of the context holds one DVirtual, which reads its
 * configuration when it is attached. Push is on because DVirtual's runners update the page from
 * their own threads.
 */
@Route("")
@Push
public class DVirtualView extends Div {

	private static final long serialVersionUID = 3391807270496329311L;

	public DVirtualView() {
		setSizeFull();
		add(new DVirtual());
	}
}
