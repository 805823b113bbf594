declare copy-namespaces no-preserve, inherit;
<out>{/REC}</out>
