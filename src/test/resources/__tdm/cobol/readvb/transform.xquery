declare copy-namespaces no-preserve, inherit;
<out>{/CUST}</out>
