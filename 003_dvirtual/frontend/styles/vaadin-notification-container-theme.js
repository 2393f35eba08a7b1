// The notification container: showNotifications(false) in dvirtual.js sets "hidden-notifications" on the cards
// that it hides.
import { registerStyles, css } from '@vaadin/vaadin-themable-mixin/register-styles.js';

registerStyles('vaadin-notification-container', css`
  ::slotted([hidden-notifications]) {
    visibility: hidden;
  }
`);
