// Menu bar buttons: the same compact height as the bars' buttons.
import { registerStyles, css } from '@vaadin/vaadin-themable-mixin/register-styles.js';

registerStyles('vaadin-menu-bar-button', css`
  :host {
    height: var(--lumo-size-s);
  }
`);
