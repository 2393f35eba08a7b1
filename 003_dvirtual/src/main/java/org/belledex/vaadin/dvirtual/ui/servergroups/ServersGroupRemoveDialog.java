/*
 * Builds a confirmation dialog for removing a servers group. The constructor fills in the message
 * and the translated button captions on the inherited remove dialog. A click on the remove button
 * runs the subclass's savingData() and then closes the dialog.
 */
package org.belledex.vaadin.dvirtual.ui.servergroups;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;

import java.io.Serializable;

import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogRemoveUtil;

public abstract class ServersGroupRemoveDialog
    extends DialogRemoveUtil {

    private static final long serialVersionUID = -6948085001795860466L;


    public ServersGroupRemoveDialog(final String message,
                                    final VirtualUtil virtualUtil) {

        setMessage(message);
        setCloseButtonText(virtualUtil.getTranslation("button.cancel"));
        setRemoveButtonText(virtualUtil.getTranslation("button.remove.servers_group"));

        // Remove button click listener.
        setDeleteButtonClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {

            savingData();

            close();
        });

    }


    /**
     * Hook that carries out the removal. It runs on the remove click, before close(), so the
     * dialog is still open while it executes.
     */
    public abstract void savingData();

}
