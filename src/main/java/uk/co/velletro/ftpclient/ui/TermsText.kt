/*
 * Holds the app's software terms and privacy notice as a single read-only list of strings in
 * reading order, built from literals with nothing computed at run time. As a Kotlin object, it is
 * initialised once, on first access, and callers only read the one list it exposes.
 */
package uk.co.velletro.ftpclient.ui

/** The Software Terms & Conditions and the app's privacy notice, one list entry per line. */
object TermsText {
    val LINES: List<String> = listOf(
        "SOFTWARE TERMS & CONDITIONS",
        "vendor.example — Desktop Software Products", "",
        "Applies to: TS Converter, FTP Suite, Email Server and any other desktop software distributed by " +
            "Example Vendor Company (the \"Software\").",
        "", "Last updated: 7 October 2026", "", "",
        "1. Acceptance of Terms",
        "By downloading, installing, copying or using the Software, you agree to be bound by these " +
            "Terms & Conditions. If you do not agree, do not download, install or use the Software. When " +
            "you purchase a licence through our authorised reseller (Lemon Squeez",
        "\u0001y), your purchase is additionally governed by that platform's terms; these Terms govern the " +
            "licence itself.",
        "", "2. Licence Grant",
        "Subject to your payment of the applicable licence fee and your compliance with these Terms, we " +
            "grant you a non-exclusive, non-transferable, non-sublicensable, perpetual licence to:",
        "- install and run the Software on one computer per licence (or the number of computers stated at " +
            "the point of sale) for your own lawful use;",
        "- make one backup copy of the Software for archival purposes only.", "",
        "If you purchased a multi-device or business licence, the number of permitted installations is " +
            "stated on your order confirmation.",
        "", "3. Licence Restrictions",
        "You may not:",
        "- rent, lease, lend, sell, redistribute, sublicence or otherwise transfer the Software or your " +
            "licence to any third party;",
        "- copy, modify, adapt, translate, reverse engineer, decompile or disassemble the Software, " +
            "except to the extent expressly permitted by applicable law;",
        "- remove, alter or obscure any copyright, trademark or other proprietary notices in the Software;",
        "- circumvent, disable or interfere with any licence-activation, copy-protection or update " +
            "mechanism in the Software;",
        "- use the Software to violate any applicable law or regulation.", "",
        "4. Activation",
        "The Software may require online activation using a licence key. Licence keys are personal to " +
            "you. Each licence key may be activated on a limited number of devices as stated on the order " +
            "page; exceeding that limit may require a new licence. You are re",
        "\u0001sponsible for keeping your licence key confidential.", "",
        "5. Updates",
        "We may, from time to time and at our discretion, provide updates, patches or new versions of the " +
            "Software. Updates are licensed under the same terms as the Software. We are under no " +
            "obligation to provide updates, support or maintenance for any partic",
        "\u0001ular period, except as otherwise stated at the point of sale.", "",
        "6. Intellectual Property",
        "The Software, including all code, graphics, user interface, documentation and any associated " +
            "materials, is owned by Example Vendor Company or its licensors and is protected by copyright and " +
            "other intellectual-property laws. Your licence does not transfe",
        "\u0001r any ownership or intellectual-property rights to you. \"Example Vendor\", product names and " +
            "logos are trademarks; you may not use them without our prior written consent.",
        "", "7. Disclaimer of Warranties",
        "THE SOFTWARE IS PROVIDED \"AS IS\" AND \"AS AVAILABLE\", WITH ALL FAULTS AND WITHOUT WARRANTY " +
            "OF ANY KIND, WHETHER EXPRESS, IMPLIED OR STATUTORY. TO THE MAXIMUM EXTENT PERMITTED BY " +
            "APPLICABLE LAW, WE DISCLAIM ALL WARRANTIES, INCLUDING BUT NOT LIMITED TO ",
        "\u0001THE IMPLIED WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE, TITLE, " +
            "NON-INFRINGEMENT, ACCURACY, QUIET ENJOYMENT AND FREEDOM FROM ERROR OR INTERRUPTION. WE DO NOT " +
            "WARRANT THAT THE SOFTWARE WILL MEET YOUR REQUIREMENTS, OPERATE UNINTERRU",
        "\u0001PTED OR BE FREE FROM BUGS, SECURITY VULNERABILITIES OR ERRORS.", "",
        "Consumer notice: If you are a consumer in the United Kingdom or the European Economic Area, " +
            "nothing in these Terms excludes or limits your statutory rights under the Consumer Rights " +
            "Act 2015 or equivalent local legislation, including the right to sof",
        "\u0001tware of satisfactory quality, fit for purpose and as described. Where these Terms conflict " +
            "with such rights, your statutory rights prevail.",
        "", "8. Limitation of Liability",
        "Nothing in these Terms limits or excludes our liability for:",
        "- (a) death or personal injury caused by our negligence;",
        "- (b) fraud or fraudulent misrepresentation; or",
        "- (c) any other liability which cannot be limited or excluded by applicable law.", "",
        "If you are a business user, to the maximum extent permitted by applicable law:",
        "- IN NO EVENT shall we be liable for any indirect, incidental, special, consequential, exemplary " +
            "or punitive damages, or for any loss of profits, revenue, data, goodwill, business " +
            "opportunity or anticipated savings, arising out of or in connection wi",
        "\u0001th the Software or these Terms, whether in contract, tort (including negligence), strict " +
            "liability or otherwise, even if we have been advised of the possibility of such damages;",
        "- OUR TOTAL AGGREGATE LIABILITY for all claims arising out of or relating to the Software or " +
            "these Terms shall not exceed the total fees you actually paid to us for the Software that " +
            "gave rise to the claim in the twelve (12) months preceding the clai",
        "\u0001m.", "",
        "If you are a consumer, to the maximum extent permitted by applicable law:",
        "- If the Software is defective and damages a device or digital content belonging to you, and " +
            "this is caused by our failure to use reasonable care and skill, we will either repair the " +
            "damage or pay you fair compensation;",
        "- For all other losses, our total aggregate liability is limited to a full refund of the price " +
            "you paid for the Software;",
        "- We are not responsible for losses that were not foreseeable to both of us at the time you " +
            "downloaded the Software.",
        "",
        "In all cases: You are solely responsible for backing up your own data and for verifying that " +
            "the output of the Software (for example, converted media files, or files transferred or " +
            "stored by our FTP and email products) is correct and suitable for you",
        "\u0001r intended use before relying on or distributing it.", "",
        "9. Refunds",
        "All sales are final, except where you are entitled to a refund under applicable consumer law. " +
            "If the Software is materially defective and we cannot remedy the defect within a reasonable " +
            "time, you may be entitled to a refund under the Consumer Rights ",
        "\u0001Act 2015 (UK/EU consumers). To request a refund, contact us within 14 days of purchase with " +
            "your order reference. Refunds are processed through our reseller's payment system.",
        "", "10. Termination",
        "We may terminate your licence immediately if you breach any provision of these Terms. Upon " +
            "termination, you must cease all use of the Software and destroy or delete all copies in your " +
            "possession or control. Clauses 6, 7, 8, 11 and 12 survive terminat",
        "\u0001ion.", "",
        "11. Third-Party Components",
        "The Software may incorporate third-party open-source components. Those components remain subject " +
            "to their own licences (for example, MIT, BSD, GPL or LGPL), which are identified in the " +
            "Software's documentation or \"About\" screen. To the extent those l",
        "\u0001icences grant you additional rights, those rights prevail over these Terms.", "",
        "12. Governing Law & Jurisdiction",
        "These Terms are governed by the laws of England and Wales. The courts of England and Wales " +
            "shall have exclusive jurisdiction over any dispute arising out of or in connection with " +
            "these Terms, except that nothing in these Terms restricts your right to",
        "\u0001 bring proceedings in the courts of your country of residence if you are a consumer and such " +
            "restriction would be unlawful.",
        "", "13. Changes to These Terms",
        "We may update these Terms from time to time. The current version will always be published on " +
            "our website. Continued use of the Software after changes take effect constitutes acceptance " +
            "of the revised Terms.",
        "", "14. Company Information & Contact", "",
        "The Software is supplied by:", "",
        "Example Vendor Company",
        "Registered in England and Wales, company number 00000000",
        "Registered office: 1 Sample Street, Sampletown, England, AB1 2CD", "",
        "Questions about these Terms or the Software: contact via vendor.example — or email " +
            "support at the address shown on our website.",
        "", "", "PRIVACY NOTICE — THIS APP",
        "How this app handles information. Our full privacy policy: vendor.example/privacy", "",
        "This app has no account system. It does not collect, transmit or sell personal data, and it " +
            "shows no ads.",
        "Your connection settings (host, port, username, password) are stored only on this device in the " +
            "app's private storage and are never uploaded. File transfers happen directly between your " +
            "device and the servers you connect to; the app keeps a local log of operations for " +
            "troubleshooting, viewable and clearable in the Log tab.",
        "We do not collect IP addresses, usage analytics, location data, or advertising or tracking " +
            "identifiers through this app.",
        "If you contact us through our website or in-app feedback, we receive the name, email address and " +
            "message you provide so that we can reply. Payments for our paid products are handled by our " +
            "payment provider as merchant of record; we never see or store your card details.",
        "Example Vendor Company is the data controller for the information above. Privacy questions or " +
            "requests: sales@vendor.example. Under UK GDPR you have the right to access, correct and " +
            "delete the data we hold about you; you can also complain to the UK Information " +
            "Commissioner's Office (ico.org.uk).",
        "", "Last updated: 20 October 2026", "",
        "© 2026 Example Vendor Company. All rights reserved.",
    )
}
