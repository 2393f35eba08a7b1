// Tabs of the bars: "dark" (Lumo's dark palette) for the applications bar, "small" (Lumo's own) for the running
// applications and windows bars.
import { registerStyles, css } from '@vaadin/vaadin-themable-mixin/register-styles.js';

registerStyles('vaadin-tabs', css`
  :host([theme~="dark"]) {
    background-color: var(--lumo-base-color);
    min-height: var(--lumo-size-m);
  }
`);

registerStyles('vaadin-tab', css`
  :host {
    padding: 0 var(--lumo-space-s);
  }

  :host([selected]) {
    color: var(--lumo-primary-text-color);
  }
`);
