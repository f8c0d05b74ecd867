// Slug community core bundle for the older engine host (MyHippyEngineHost), plainest form.
var Hippy = (typeof global !== 'undefined' ? global : this).Hippy || {};
Hippy.register = Hippy.register || { components: {}, regist: function (name, render) { this.components[name] = render; } };
